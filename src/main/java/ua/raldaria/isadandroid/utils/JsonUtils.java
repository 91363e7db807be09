/*
 * Declares no members, only an injectable singleton constructor.
 */
package ua.raldaria.isadandroid.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class JsonUtils {

	@Inject
	public JsonUtils(){}

}
