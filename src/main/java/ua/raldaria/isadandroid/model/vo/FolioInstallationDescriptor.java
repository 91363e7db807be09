package ua.raldaria.isadandroid.model.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * A folio plus its local install state. It holds its own installation-descriptor lists next to the
 * inherited articleDescriptors and sectionDescriptors.
 */
public class FolioInstallationDescriptor
  extends FolioDescriptor
{

  /*
   * The folio MUST be installed in order for this flag to be set.  Do NOT set
   * it if your code hasn't actually installed the folio.
   */
  public Boolean isInstalled = null;

  /** Installation only: the version of the folio installed */
  public Integer installedVersion = null;

  /** Installation only: the ID in LocalStorage */
  public String localStorageId = null;

  /**
   * Kept apart from the inherited articleDescriptors list. Nothing here keeps the two lists in
   * step.
   */
  public List<ArticleInstallationDescriptor> articleInstallationDescriptors = new ArrayList< ArticleInstallationDescriptor>();
  /**
   * Kept apart from the inherited sectionDescriptors list, with no syncing between them.
   */
  public List<SectionInstallationDescriptor> sectionInstallationDescriptors = new ArrayList< SectionInstallationDescriptor>();

}
