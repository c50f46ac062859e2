/*
 * Reads the latest version as the first line served at a URL built from a base address plus the
 * resource id. It then compares that line with the version in the plug-in description.
 * latestVersion stays null until hasUpdate has run.
 */
package lantemex.samuelcnc3;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.md_5.bungee.api.plugin.Plugin;

public class UpdateChecker
{
  private final Plugin plugin;
  
  private final int resourceId;
  
  private String latestVersion;
  
  public UpdateChecker(Plugin plugin, int resourceId) {
    this.plugin = plugin;
    this.resourceId = resourceId;
  }
  
  public boolean hasUpdate() throws IOException {
    // A system property, when set, replaces the default base address; the resource id is always
    // appended.
    URL url = new URL(System.getProperty("samuelcnc3.update-url", "https://api.spigotmc.org/legacy/update.php?resource=") + this.resourceId);
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
      this.latestVersion = reader.readLine();
    } 
    // Exact string match, so an empty response gives a null line and counts as an update.
    return !getCurrentVersion().equals(this.latestVersion);
  }
  
  public String getLatestVersion() {
    return this.latestVersion;
  }
  
  public String getCurrentVersion() {
    return this.plugin.getDescription().getVersion();
  }
}
