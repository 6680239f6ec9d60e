/*
 * Keeps a context and the package name it reports, read once when the provider is constructed.
 */
package splitinstall;

import android.content.Context;

public final class SplitInstallInfoProvider {

  private static final logging.Logger LOGGER = new logging.Logger("SplitInstallInfoProvider");
  private final Context context;
  private final String packageName;

  public SplitInstallInfoProvider(Context context) {
    this.context = context;
    this.packageName = context.getPackageName();
  }
}
