/*
 * Empty subclass of FileProvider, so all its behavior is inherited unchanged.
 */
package com.ralrobex.champions.utility;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
