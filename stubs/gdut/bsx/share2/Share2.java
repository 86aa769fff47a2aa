// Replacement for the Share2 library (not served by any registry): written from this project's
// calls. Sends one file with ACTION_SEND, to the given app's screen when one is named, else through
// the system chooser.
package gdut.bsx.share2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class Share2 {

    private final Builder builder;

    private Share2(Builder builder) {
        this.builder = builder;
    }

    public void shareBySystem() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(builder.contentType);
        // The Uri always goes in EXTRA_STREAM, whatever the content type; the library puts text in
        // EXTRA_TEXT for its text type.
        intent.putExtra(Intent.EXTRA_STREAM, builder.fileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!TextUtils.isEmpty(builder.packageName) && !TextUtils.isEmpty(builder.className)) {
            intent.setClassName(builder.packageName, builder.className);
            builder.activity.startActivity(intent);
        } else {
            builder.activity.startActivity(Intent.createChooser(intent, null));
        }
    }

    public static class Builder {
        private final Activity activity;
        private String contentType;
        private Uri fileUri;
        private String packageName;
        private String className;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setShareFileUri(Uri fileUri) {
            this.fileUri = fileUri;
            return this;
        }

        public Builder setShareToComponent(String packageName, String className) {
            this.packageName = packageName;
            this.className = className;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
