package ua.raldaria.isadandroid.model.vo;

import java.io.Serializable;

/**
 * Serializable section entry. Both fields stay null until set.
 */
public class SectionDescriptor
  implements Serializable {
	  public String name = null;

	  /** The serverModels version of this section */
	  public Integer serverVersion = null;
}
