/*
 * Holds a form title and a link that already carries the app, user, server, platform and template
 * parameters, and offers a static check that recognises form urls.
 */
package net.garrimex.data.model.rpa.msg.bot;

import android.text.TextUtils;

import java.util.regex.Pattern;

import net.garrimex.BuildConfig;
import net.garrimex.common.AppInfo;
import net.garrimex.common.UserSession;
import net.garrimex.data.localize.config.ProcessEntranceHelper;

public class FormUrl {

  private final String title;
  private final String link;

  public FormUrl(String title, String link) {
    this.title = title;
    // Only the formatted link is stored, so getLink returns the url with its parameters, and a
    // null or empty link gives "".
    this.link = getFormattedFormUrl(link);
  }

  /**
   * Appends parameters with "&", so the url is expected to carry a query string already. A null or
   * empty url gives "", not a bare parameter list.
   */
  public static String getFormattedFormUrl(String url) {
    if (!TextUtils.isEmpty(url)) {
      // Session and process values are read at call time, so a stored link keeps the user and
      // template that were current when it was built.
      return String.format(
          "%s&appId=%s&userId=%s&serverId=%s&platform=%s&sdkVersion=%s&isTicket=1&hasPermission=%s&fromSdk=1&isCustom=1&templateId=%s",
          url,
          AppInfo.appId,
          UserSession.userId,
          UserSession.serverId,
          BuildConfig.SDK_PLATFORM,
          "6.2.2",
          0,
          ProcessEntranceHelper.INSTANCE.getCurrentProcess().getTemplateId());
    }

    return "";
  }

  public static boolean isFormUrl(String url) {
    if (!TextUtils.isEmpty(url)) {
      String regex = "(http|https):\\/\\/[^\\s\"']*(?:\\?[^\\s\"']*)?&formUrlTitle=(.+)";
      return Pattern.compile(regex).matcher(url).matches();
    }
    return false;
  }

  public String getTitle() {
    return title;
  }

  public String getLink() {
    return link;
  }
}
