/*
 * Collects the broadcast text and an optional attachment into one BroadcastSocialMessage field
 * that every handler changes and updateUi reads back. Text edits, the attach and remove buttons
 * and gallery results each change that object and then call updateUi. updateUi refreshes the
 * counter and the attachment row, and through invalidateOptionsMenu it makes onPrepareOptionsMenu
 * decide whether sending is allowed. Photos are decoded in two passes with power-of-two sampling
 * and kept as JPEG bytes, while videos are copied into the cache directory. On send, a text-only
 * broadcast has its first web address moved into a link JSON, then the object is put into the
 * result Intent and the screen closes.
 */
package nz.co.dalrelin.android.crichq.socialnetwork;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.matchcentre.MatchActivity;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Composes a broadcast: text of up to 140 characters, with a photo or a video from the gallery, or
 * a link taken from the text. The composed BroadcastSocialMessage is returned to the caller, which
 * hands it to BroadcastUploadService.
 */
public class CreateBroadcastActivity extends GoogleAnalyticsAppCompatActivity {

    /**
     * Request codes for startActivityForResult
     */
    private static final int PICK_PHOTO = 1;
    /**
     * onActivityResult tells the two gallery picks apart by these codes; any other request code is
     * ignored there.
     */
    private static final int PICK_VIDEO = 2;

    /**
     * Photos are scaled down until their longer side is at most this many pixels, so the
     * compressed JPEG stays small enough to travel in an Intent.
     */
    private static final int MAX_IMAGE_SIDE = 1024;
    /**
     * Quality argument to Bitmap.compress, on its 0 to 100 scale.
     */
    private static final int JPEG_QUALITY = 80;

    /**
     * Keys of the JSON object that attachLinkFromMessage builds and passes to setBroadcastAsLink.
     */
    private static final String LINK_URL_JSON_KEY = "url";
    private static final String LINK_DOMAIN_JSON_KEY = "domain";

    /**
     * The single message this screen edits; every listener below changes this same instance, and
     * send puts it into the result Intent.
     */
    @NotNull
    private final BroadcastSocialMessage broadcastSocialMessage = new BroadcastSocialMessage();

    private EditText messageView;
    private TextView remainingCharactersView;
    private View attachmentLayout;
    private ImageView attachmentImageView;
    private TextView attachmentTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_broadcast);

        // Assumes the theme provides an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        messageView = (EditText) findViewById(R.id.editText_broadcast);
        remainingCharactersView = (TextView) findViewById(R.id.textView_remaining_characters);
        attachmentLayout = findViewById(R.id.layout_attachment);
        attachmentImageView = (ImageView) findViewById(R.id.imageView_attachment);
        attachmentTextView = (TextView) findViewById(R.id.textView_attachment);

        // Each edit copies the whole text into the message, so the counter and the send item
        // follow every keystroke.
        messageView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                broadcastSocialMessage.setBroadcastMessage(s.toString());
                updateUi();
            }
        });

        findViewById(R.id.button_attach_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, PICK_PHOTO);
            }
        });

        findViewById(R.id.button_attach_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, PICK_VIDEO);
            }
        });

        findViewById(R.id.button_remove_attachment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops the attachment from the message; updateUi then redraws the row from
                // whatever type the message now reports.
                broadcastSocialMessage.clearExtra();
                updateUi();
            }
        });

        // A voice reply from the match notification arrives as text to start from
        String voiceBroadcast = getIntent().getStringExtra(MatchActivity.EXTRA_VOICE_BROADCAST);
        // setText runs the watcher registered above, which copies the voice text into the message;
        // this relies on the watcher being added first.
        if (voiceBroadcast != null) {
            messageView.setText(voiceBroadcast);
        }

        // Runs even without voice text, so the counter, the attachment row and the send item start
        // from the empty message.
        updateUi();
    }

    /**
     * Shows the remaining characters and the attachment, and refreshes the send item.
     */
    private void updateUi() {
        // The count can be negative once the text is too long; it is shown as is, and
        // onPrepareOptionsMenu then disables sending.
        remainingCharactersView.setText(String.valueOf(broadcastSocialMessage.getRemainingCharacters()));

        switch (broadcastSocialMessage.getBroadcastType()) {
            case IMAGE:
            case VIDEO:
                attachmentLayout.setVisibility(View.VISIBLE);
                // Only the last path segment is shown, e.g. just the VID_ file name of a video
                // copied into the cache.
                attachmentTextView.setText(new File(broadcastSocialMessage.getPath()).getName());
                break;
            default:
                attachmentLayout.setVisibility(View.GONE);
                break;
        }

        // Makes the system call onPrepareOptionsMenu again, which is the one place the send item's
        // enabled state is set.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_broadcast, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Nothing to send, or too long
        MenuItem sendItem = menu.findItem(R.id.send_broadcast);
        // A remaining count of 0 still allows sending; -1 or lower does not.
        sendItem.setEnabled(!broadcastSocialMessage.isEmpty() && broadcastSocialMessage.getRemainingCharacters() >= 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        switch (item.getItemId()) {
            // Closes without calling setResult, so the caller receives RESULT_CANCELED and no
            // broadcast.
            case android.R.id.home:
                finish();
                return true;
            case R.id.send_broadcast:
                send();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the broadcast to the caller. A text-only broadcast whose text holds a web address is
     * sent as a link to that address.
     */
    private void send() {
        // Only text-only broadcasts are turned into links, so a picked photo or video is never
        // replaced by an address from the text.
        if (broadcastSocialMessage.getBroadcastType() == BroadcastSocialMessage.BroadcastType.TEXT) {
            attachLinkFromMessage();
        }

        Intent data = new Intent();
        // putExtra takes an object only if it is Parcelable or Serializable, so
        // BroadcastSocialMessage must be one of them.
        data.putExtra(BroadcastUploadService.EXTRA_BROADCAST, broadcastSocialMessage);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Moves the first web address of the text into the link, so it is not sent twice: the final
     * message is the remaining text followed by the address.
     */
    private void attachLinkFromMessage() {
        String message = messageView.getText().toString();
        // Patterns.WEB_URL also matches addresses written without a scheme, not only ones starting
        // with http.
        Matcher matcher = Patterns.WEB_URL.matcher(message);
        // Only the first match is used; text without an address leaves the message and its TEXT
        // type unchanged.
        if (matcher.find()) {
            String url = matcher.group();
            try {
                JSONObject linkJson = new JSONObject();
                linkJson.put(LINK_URL_JSON_KEY, url);
                linkJson.put(LINK_DOMAIN_JSON_KEY, Uri.parse(url).getHost());

                broadcastSocialMessage.setBroadcastMessage((message.substring(0, matcher.start()) + message.substring(matcher.end())).trim());
                broadcastSocialMessage.setBroadcastAsLink(linkJson);
            } catch (JSONException e) {
                // The checked exception is rethrown unchecked, so send never goes on to return a
                // half-built link.
                throw UncheckedThrow.throwUncheckedWithLog(this, e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled pick or a result without a Uri is ignored, which keeps any earlier
        // attachment.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            switch (requestCode) {
                case PICK_PHOTO:
                    attachPhoto(data.getData());
                    break;
                case PICK_VIDEO:
                    attachVideo(data.getData());
                    break;
            }
        }
    }

    /**
     * The upload sends the compressed JPEG, so the path only names the file.
     */
    private void attachPhoto(@NotNull Uri photoUri) {
        // The scaled decode returns null when the stream could not be read or decoded, which leads
        // to the toast.
        Bitmap bitmap = decodeScaledBitmap(photoUri);
        if (bitmap == null) {
            Toast.makeText(this, R.string.error_import_photo, Toast.LENGTH_LONG).show();
        } else {
            // The JPEG is written into memory only; these bytes, not a file, are what the message
            // carries.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream);

            // The name is built from the current time; no file with this name is written for
            // photos.
            broadcastSocialMessage.setBroadcastAsImage(createFileName("IMG_", "jpg"));
            broadcastSocialMessage.setCompressedJpegImage(outputStream.toByteArray());
            // The scaled bitmap is also the preview, so no second decode is needed.
            attachmentImageView.setImageBitmap(bitmap);
            updateUi();
        }
    }

    @Nullable
    private Bitmap decodeScaledBitmap(@NotNull Uri photoUri) {
        Bitmap bitmap = null;
        try {
            // First pass reads the size only
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream allocates no pixels and only fills
            // outWidth and outHeight.
            boundsOptions.inJustDecodeBounds = true;
            InputStream boundsStream = getContentResolver().openInputStream(photoUri);
            BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
            boundsStream.close();

            // Doubles until the longer side fits, e.g. 4000x3000 gives 4000, 2000, then 1000 ≤
            // 1024, so the sample size is 4 and about 1000x750 is decoded. If the bounds pass
            // failed, outWidth is -1, the loop never runs and the size stays 1.
            int sampleSize = 1;
            while (Math.max(boundsOptions.outWidth, boundsOptions.outHeight) / sampleSize > MAX_IMAGE_SIDE) {
                sampleSize *= 2;
            }

            // A fresh Options object and a reopened stream are needed because the bounds pass has
            // already consumed the first stream.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            InputStream inputStream = getContentResolver().openInputStream(photoUri);
            // inSampleSize keeps every Nth pixel in each direction; the result is null if the data
            // is not a decodable image.
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        } catch (IOException e) {
            // The error is logged and null is returned, which attachPhoto reports with a toast.
            LogManager.w(this, e);
        }
        return bitmap;
    }

    /**
     * The upload reads the video from a file after this screen has closed, so the picked video is
     * copied into the app's cache.
     */
    private void attachVideo(@NotNull Uri videoUri) {
        // Falls back to mp4 below when the MIME type maps to no known extension.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(videoUri));
        File videoFile = new File(getCacheDir(), createFileName("VID_", extension == null ? "mp4" : extension));

        try {
            InputStream inputStream = getContentResolver().openInputStream(videoUri);
            OutputStream outputStream = new FileOutputStream(videoFile);
            // Copies in 8 KB chunks until read no longer returns a positive count, which happens
            // at end of stream.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.close();
            inputStream.close();

            // The message switches to VIDEO only after the copy has finished, so a failed copy
            // leaves the previous attachment in place.
            broadcastSocialMessage.setBroadcastAsVideo(videoFile.getPath());
            attachmentImageView.setImageResource(R.drawable.ic_broadcast_video);
            updateUi();
        } catch (IOException e) {
            LogManager.w(this, e);
            Toast.makeText(this, R.string.create_broadcast_error_video, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For example "IMG_20240131_154500.jpg"
     */
    @NotNull
    private static String createFileName(String prefix, String extension) {
        // Locale.US keeps the digits ASCII whatever the device language; the time is the device's
        // local time.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return prefix + timeStamp + "." + extension;
    }
}
