// Stand-in for bStats metrics: the plug-in only starts it, and its service cannot be reached here, so it does nothing.
package lantemex.samuelcnc3;

import net.md_5.bungee.api.plugin.Plugin;

public class Metrics
{
  public Metrics(Plugin plugin) {}
}
