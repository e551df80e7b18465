package town.version;

public class Version {
	
  /**
   * Single source of the string returned by getVersion().
   */
  static final String VERSION = "1.2";
  
  /**
   * Private constructor , it is not supposed to be created
   */
  private Version() {
    // Do not implement 
  }
  
  /**
   * Return current version
   *
   * @return the current version
   */
  public static String getVersion() {
    return VERSION;
  }
}
