package ua.raldaria.isadandroid.model.vo;

/**
 * A section plus its local install state. All extra fields start null.
 */
public class SectionInstallationDescriptor
  extends SectionDescriptor {

  /*
   * The section MUST be installed in order for this flag to be set.  Do NOT set
   * it if your code hasn't actually installed the section.
   */
  public Boolean isInstalled  = null;

  /** Installation only: the version of the section installed */
  public Integer installedVersion = null;

  /** Installation only: the ID in LocalStorage */
  public String localStorageId = null;
}
