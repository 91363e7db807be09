package ua.raldaria.isadandroid.model.vo;

/**
 * Adds local installation state to the manifest fields inherited from ArticleDescriptor. All extra
 * fields start null until an install is recorded.
 */
public class ArticleInstallationDescriptor extends ArticleDescriptor {

  /*
   * The article MUST be installed in order for this flag to be set.  Do NOT set
   * it if your code hasn't actually installed the article.
   */
  public Boolean isInstalled  = null;

  /** Installation only: the version of the article installed */
  public Integer installedVersion = null;

  /** Installation only: the ID in LocalStorage */
  public String localStorageId = null;
}
