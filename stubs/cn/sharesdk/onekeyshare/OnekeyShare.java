// Stand-in for ShareSDK's one-key share panel: a plain dialog naming the platform and showing
// the title and text, whose Share and Cancel buttons report the outcome.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare
{
    private static final int ACTION_SHARE = 1;

    private String platform;
    private String title;
    private String text;
    private String imagePath;
    private PlatformActionListener callback;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * This does nothing in this stub, unlike ShareSDK's OnekeyShare, where it makes authorisation
     * skip the platform's own client.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * This setter and the two below ignore their value here, whereas ShareSDK's OnekeyShare passes
     * them on with the share.
     */
    public void setSite(String site) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        final Platform chosen = new Platform(platform);
        DialogInterface.OnClickListener report = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    callback.onCancel(chosen, ACTION_SHARE);
                } else if (!TextUtils.isEmpty(text) || !TextUtils.isEmpty(imagePath)) {
                    callback.onComplete(chosen, ACTION_SHARE, new HashMap<String, Object>());
                } else {
                    callback.onError(chosen, ACTION_SHARE, new Throwable("nothing to share: no text or image"));
                }
            }
        };
        new AlertDialog.Builder(context)
                .setTitle(platform)
                .setMessage((title != null ? title + "\n" : "") + (text != null ? text : ""))
                .setPositiveButton("Share", report)
                .setNegativeButton("Cancel", report)
                .show();
    }
}
