/*
 * Reads and writes the configuration as one newline-separated text record, record 1 of the
 * "Toonel" record store. loadConfig creates that record from defaultConfig plus the current seed
 * when the store is empty. It then splits the record into lines: keyed lines such as TUN=... go to
 * Settings setters, and every other line becomes a ServerEntry. saveConfig rebuilds the same text
 * from the server list and Settings getters and overwrites record 1, so it relies on the record
 * loadConfig creates. Checked exceptions from both methods are rethrown unchecked through
 * sneakyThrow.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import multime.MultiME;

public final class ConfigStore {

  static {
    MultiME.classLoaded("cl");
  }

  public static String defaultConfig = Settings.localPort
          + ";127.0.0.1;" + Settings.remotePort + "\n";
  static {
    defaultConfig += "25;Outgoing mail SMTP;25" + "\n";
    defaultConfig += "110;Incoming mail POP;110" + "\n";
  }

  /**
   * Returns the trimmed text after the first "=", so "TUN = 42" gives "42"; returns null when
   * there is no "=" or it is the first character.
   */
  private static String parseValue(String line) {
    int index = 0;
    if ((index = line.indexOf("=")) > 0) {
      String value = line.substring(index + 1);
      return value.trim();
    }
    return null;
  }

  public static Vector loadConfig() {
    try {
      RecordStore rs = null;
      Vector v = new Vector(4, 2);
      try {
        rs = MultiME.openRecordStore("Toonel", true, "cl");
        // An empty store is filled with the default text and closed, and the recursive call then
        // reads that text back through the normal path below.
        if (rs.getNumRecords() == 0) {
          String strdata = defaultConfig;
          strdata += "TUN" + "=" + Settings.getSeedString() + "\n";
          byte[] b = strdata.getBytes();
          rs.addRecord(b, 0, b.length);
          rs.closeRecordStore();
          rs = null;
          return loadConfig();
        }
        byte[] b = rs.getRecord(1);
        if (b != null) {
          String strdata = new String(b);
          do {
            int index = strdata.indexOf("\n");
            if (index == -1) {
              index = strdata.length();
            }
            String line = strdata.substring(0, index);
            // Prefix tests run in this order and the first match wins; any line without one of the
            // four keys goes to ServerEntry.parse, and its exceptions leave through the outer
            // catch.
            if (line.startsWith("TUN")) {
              String seed = parseValue(line);
              if (seed != null) {
                Settings.setSeed(seed);
              }
            } else if (line.startsWith("PictureQuality")) {
              String pQuality = parseValue(line);
              if (pQuality != null) {
                Settings.setPictureQuality(pQuality);
              }
            } else if (line.startsWith("GIFCompression")) {
              String cLevel = parseValue(line);
              if (cLevel != null) {
                Settings.setGifCompression(cLevel);
              }
            } else if (line.startsWith("MemoryUsage")) {
              String memVal = parseValue(line);
              if (memVal != null) {
                Settings.setMemoryKb(memVal);
              }
            } else {
              v.addElement(ServerEntry.parse(line));
            }
            // Stops when the newline just found is the last character, so a record ending in "\n"
            // produces no trailing empty line.
            if ( index == (strdata.length() -1))
              break;
            strdata = strdata.substring(index + 1, strdata.length());
          } while (true);
        }
      } catch (RecordStoreNotFoundException rnf) {
        // no stored configuration: return what was read so far
      } finally {
        if (rs != null) {
          rs.closeRecordStore();
        }
      }
      return v;
    } catch (Throwable t) {
      throw ConfigStore.<RuntimeException>sneakyThrow(t);
    }
  }

  public static void saveConfig(Vector serverList) throws IOException {
    try {
      RecordStore rs = null;
      try {
        String strdata = "";
        for (Enumeration e = serverList.elements(); e.hasMoreElements();) {
          ServerEntry listItem = (ServerEntry) e.nextElement();
          strdata += listItem.serialize() + "\n";
        }
        strdata += "GIFCompression" + "=" + Settings.getGifCompression() + "\n";
        strdata += "PictureQuality" + "=" + Settings.getPictureQuality() + "\n";
        strdata += "MemoryUsage" + "=" + Settings.getMemoryKb() + "\n";
        strdata += "TUN" + "=" + Settings.getSeedString() + "\n";
        byte[] b = strdata.getBytes();
        // The store is opened with create set to false, so this fails rather than making an empty
        // store; record 1 must already exist.
        rs = MultiME.openRecordStore("Toonel", false, "cl");
        rs.setRecord(1, b, 0, b.length);
      } finally {
        if (rs != null) {
          rs.closeRecordStore();
        }
      }
    } catch (Throwable t) {
      throw ConfigStore.<RuntimeException>sneakyThrow(t);
    }
  }

  // MultiME hook: runs the static initialisation again
  public static void staticClinitSuperClone() {
    MultiME.classLoaded("cl");
    defaultConfig = Settings.localPort
          + ";127.0.0.1;" + Settings.remotePort + "\n";
    defaultConfig += "25;Outgoing mail SMTP;25" + "\n";
    defaultConfig += "110;Incoming mail POP;110" + "\n";
  }

  public static void staticSuperCleaningRoutine() {}

  // rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
