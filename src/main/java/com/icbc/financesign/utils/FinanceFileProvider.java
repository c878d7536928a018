/*
 * Subclasses FileProvider with no changes, so the app has its own provider class.
 */
package com.icbc.financesign.utils;

import androidx.core.content.FileProvider;

public class FinanceFileProvider extends FileProvider {
}
