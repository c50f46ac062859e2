/*
 * Bungee listener that keeps the plug-in instance and declares no event handlers.
 */
package lantemex.samuelcnc3;

public class Listener implements net.md_5.bungee.api.plugin.Listener
{
  private final Main plugin;
  
  public Listener(Main plugin) {
    this.plugin = plugin;
  }
}
