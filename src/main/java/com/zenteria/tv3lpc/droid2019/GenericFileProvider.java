/*
 * Subclasses FileProvider without changes, giving the app its own provider class.
 */
package com.zenteria.tv3lpc.droid2019;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
