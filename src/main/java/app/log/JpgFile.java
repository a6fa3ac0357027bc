package app.log;

import com.coloros.screenshot.common.core.ScreenshotComponent;

/**
 * A media file whose names end in ".jpg".
 */
public class JpgFile extends MediaFile {
  public JpgFile(ScreenshotComponent screenshotClient, String destFolder, String imageName, String postfix) {
    super(screenshotClient, destFolder, imageName, postfix);
  }

  @Override
  public String getExtension() {
    return ".jpg";
  }
}
