package util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Text, file and clipboard helpers shared by the screens and the download dialog.
 */
public class FileUtils {

    private static final List<String> VIDEO_EXTENSIONS =
            Arrays.asList(".mp4", ".m4v", ".webm", ".3gp", ".mkv", ".mov", ".avi", ".flv");

    /** Group 1 of the first match of regex in text, "" when nothing matches. */
    public static String firstMatch(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        if (matcher.find() && matcher.group(1) != null) {
            return matcher.group(1);
        }
        return "";
    }

    /**
     * The value of key in a video page's data-config attribute, whose JSON has its quotes as
     * &amp;quot; and may escape its slashes; "" when the key is absent or the text is no config.
     */
    public static String extractValue(String config, String key) {
        try {
            return new JSONObject(config.replace("&quot;", "\"").replace("&amp;", "&")).optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /** Undoes the JSON and HTML escapes that links carry in page source. */
    public static String normalizeUrl(String text) {
        Matcher matcher = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(text.replace("\\/", "/"));
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
        }
        matcher.appendTail(sb);
        return sb.toString().replace("&quot;", "\"").replace("&amp;", "&");
    }

    /** True for a link to a video file; pages and .m3u8 playlists are not. */
    public static boolean isMediaUrl(String url) {
        return VIDEO_EXTENSIONS.contains(UrlUtils.getExtension(url).toLowerCase(Locale.US));
    }

    /** A new download base name made from the current time. */
    public static String generateFileName() {
        return "TFD_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static float pixelsToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** Starts an installed app by its package name; does nothing when it is not installed. */
    public static void openApp(String packageName, Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void openFile(String path, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(contentUri(path, activity), mimeType(path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    public static void shareFile(String path, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType(path));
        intent.putExtra(Intent.EXTRA_STREAM, contentUri(path, activity));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }

    /** Adds a finished download to the media store. */
    public static void scanFile(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    // A file of this app handed to another one goes through the FileProvider of the manifest.
    private static Uri contentUri(String path, Context context) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    private static String mimeType(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(UrlUtils.getExtension(path).replace(".", ""));
        return type == null ? "video/*" : type;
    }
}
