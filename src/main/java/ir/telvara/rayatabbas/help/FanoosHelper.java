/*
 * Wraps one site's JSON API for the app. Each fetch method builds a query URL from main_site,
 * passes it to jParser.getJSONFromUrl, and copies fields of the returned JSON into item objects.
 * Most of them catch parse errors and return whatever was filled before the failure instead of
 * throwing. The per-post methods all request the same "?p=<id>&json=1" URL, each one separately.
 * SaveAll downloads attachments to a folder on external storage in the background, using the
 * storage flags that CheckExternalMedia sets in each constructor and calling fileExist to skip
 * files already saved. The other helpers submit comments, check connectivity and share an
 * ImageView's bitmap.
 */
package ir.telvara.rayatabbas.help;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.widget.ImageView;

import ir.telvara.rayatabbas.R;
import ir.telvara.rayatabbas.items.AttachmentItems;
import ir.telvara.rayatabbas.items.AuthorItems;
import ir.telvara.rayatabbas.items.CommentItems;
import ir.telvara.rayatabbas.items.PageItems;
import ir.telvara.rayatabbas.items.PostCategoryItems;
import ir.telvara.rayatabbas.items.PostImagetItems;
import ir.telvara.rayatabbas.items.PostItems;
import ir.telvara.rayatabbas.items.PostSumItems;
import ir.telvara.rayatabbas.items.TagItems;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nothing fetched is kept between calls, so every fetch method issues a fresh request through
 * jParser.
 */
public class FanoosHelper {
    /**
     * Used for system services, the progress dialog, string resources, starting activities and
     * media-scan broadcasts.
     */
    Context context;
    /**
     * Only read when toasts are shown after SaveAll finishes; it stays null when the one-argument
     * constructor is used.
     */
    Activity activity;
    /**
     * Query strings are appended to this base directly. For example, GetPost(42) requests
     * main_site + "?json=get_post&post_id=42".
     */
    String main_site = "http://www.news-portal.example/";
    /**
     * One parser instance is shared by every request this helper makes.
     */
    JsonParser jParser = new JsonParser();

    /**
     * Both constructors run CheckExternalMedia, so the storage flags reflect the media state at
     * construction time; a long-lived helper does not see later mount changes.
     */
    public FanoosHelper(Activity activity, Context context) {
        this.context = context;
        this.activity = activity;
        CheckExternalMedia();
    }

    /**
     * With this constructor activity remains null, and that value is what SaveAll's toasts
     * receive.
     */
    public FanoosHelper(Context context) {
        this.context = context;
        CheckExternalMedia();
    }

    /**
     * Catches Exception rather than only JSONException, so any failure during fetch or parse
     * returns the categories built so far. The result is an empty list if the first step fails.
     */
    public ArrayList<PostCategoryItems> GetCategories() {
        String categorysTempURL = main_site + "?json=get_category_index";
        ArrayList<PostCategoryItems> categorysArray = new ArrayList<PostCategoryItems>();
        JSONArray dataJsonArr;
        try {
            dataJsonArr = jParser.getJSONFromUrl(categorysTempURL)
                    .getJSONArray("categories");
            for (int i = 0; i < dataJsonArr.length(); i++) {
                JSONObject category = dataJsonArr.getJSONObject(i);
                PostCategoryItems catItem = new PostCategoryItems();
                catItem.setId(category.getInt("id"));
                catItem.setTitle(category.getString("title"));
                catItem.setDescription(category.getString("description"));
                catItem.setParentId(category.getInt("parent"));
                catItem.setPost_count(category.getInt("post_count"));

                categorysArray.add(catItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return categorysArray;
    }

    /**
     * With inMainpage set, at most six posts are returned; otherwise every post in the response is
     * returned.
     */
    public ArrayList<PostSumItems> GetCategoryPosts(int cat_id, boolean inMainpage) {
        String categorysPostsTempURL = main_site
                + "?json=get_category_posts" + "&id=" + cat_id;
        ArrayList<PostSumItems> postsArray = new ArrayList<PostSumItems>();
        JSONArray dataJsonArr;
        try {
            dataJsonArr = jParser.getJSONFromUrl(categorysPostsTempURL)
                    .getJSONArray("posts");
            for (int i = 0; i < dataJsonArr.length(); i++) {
                JSONObject post = dataJsonArr.getJSONObject(i);
                // The size is checked before each add. With ten posts in the response, items 0 to
                // 5 are added, and at i = 6 the size is 6, so the list returns with exactly six
                // entries.
                if (inMainpage && postsArray.size() == 6)
                    return postsArray;
                PostSumItems postItem = new PostSumItems();
                postItem.setId(post.getInt("id"));
                postItem.setUrl(post.getString("url"));
                postItem.setTitle(post.getString("title"));
                postItem.setDate(post.getString("date"));
                postItem.setSmallThumbnail(post.getString("thumbnail"));
                postsArray.add(postItem);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return postsArray;
    }

    /**
     * Only JSONException is caught here. The author is read as a plain string, whereas Searching
     * reads it from an "author" object's "name" field.
     */
    public ArrayList<PostSumItems> GetRecentSummary() {
        String recentTempURL = main_site
                + "?json=get_recent_summary";
        ArrayList<PostSumItems> postsArray = new ArrayList<PostSumItems>();
        JSONArray dataJsonArr;
        try {
            dataJsonArr = jParser.getJSONFromUrl(recentTempURL)
                    .getJSONArray("posts");
            for (int i = 0; i < dataJsonArr.length(); i++) {
                JSONObject post = dataJsonArr.getJSONObject(i);
                PostSumItems postItem = new PostSumItems();
                postItem.setId(post.getInt("id"));
                postItem.setUrl(post.getString("url"));
                postItem.setTitle(post.getString("title"));
                postItem.setDate(post.getString("date"));
                postItem.setAuthor(post.getString("author"));
                postItem.setMediumThumbnail(post.getString("medium_thumbnail"));
                postsArray.add(postItem);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postsArray;
    }

    public ArrayList<PostSumItems> Searching(String search_word) {
        ArrayList<PostSumItems> postsArray = new ArrayList<PostSumItems>();
        try {
            // The search text is URL-encoded as UTF-8, so "a b" is sent as "a+b" and reserved
            // characters such as '&' cannot break the query.
            String searchTempURL = main_site
                    + "?json=get_search_results&search="
                    + URLEncoder.encode(search_word, "UTF-8");
            JSONArray dataJsonArr;
            dataJsonArr = jParser.getJSONFromUrl(searchTempURL)
                    .getJSONArray("posts");
            for (int i = 0; i < dataJsonArr.length(); i++) {
                JSONObject post = dataJsonArr.getJSONObject(i);
                PostSumItems postItem = new PostSumItems();
                postItem.setId(post.getInt("id"));
                postItem.setUrl(post.getString("url"));
                postItem.setTitle(post.getString("title"));
                postItem.setDate(post.getString("date"));
                postItem.setAuthor(post.getJSONObject("author").getString("name"));
                postItem.setSmallThumbnail(post.getString("thumbnail"));
                postsArray.add(postItem);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return postsArray;
    }

    /**
     * The request sits outside the try, so only JSON reading errors are caught. On such an error
     * the returned item keeps the fields set before the failing key and defaults for the rest.
     */
    public PostItems GetPost(int post_id) {
        String postTempURL = main_site
                + "?json=get_post&post_id=" + post_id;
        PostItems postItem = new PostItems();
        JSONObject dataJsonObj = jParser.getJSONFromUrl(postTempURL);
        JSONObject post;
        try {
            post = dataJsonObj.getJSONObject("post");
            postItem.setId(post.getInt("id"));
            postItem.setUrl(post.getString("url"));
            postItem.setTitle(post.getString("title"));
            postItem.setType(post.getString("type"));
            postItem.setDate(post.getString("date"));
            postItem.setThumbnail(post.getString("thumbnail"));
            postItem.setContent(post.getString("content"));
            postItem.setComment_count(post.getInt("comment_count"));
            postItem.setComment_status(post.getString("comment_status"));

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return postItem;
    }

    public PageItems GetPage(int page_id) {
        String pageTempURL = main_site
                + "api/get_page/?id=" + page_id;
        PageItems pageItem = new PageItems();
        JSONObject dataJsonObj = jParser.getJSONFromUrl(pageTempURL);
        JSONObject page;
        try {
            page = dataJsonObj.getJSONObject("page");
            pageItem.setId(page.getInt("id"));
            pageItem.setUrl(page.getString("url"));
            pageItem.setTitle(page.getString("title"));
            pageItem.setContent(page.getString("content"));
            pageItem.setDate(page.getString("date"));

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return pageItem;
    }

    /**
     * Fetches the full post document only to read its "attachments" array. A screen needing
     * attachments, author, categories and comments makes one request per method.
     */
    public ArrayList<AttachmentItems> GetPostAttachments(int post_id) {
        String attachesTempURL = main_site
                + "?p=" + post_id + "&json=1";
        ArrayList<AttachmentItems> attachesArray = new ArrayList<AttachmentItems>();
        JSONArray dataJsonArr;
        try {
            dataJsonArr = jParser.getJSONFromUrl(attachesTempURL)
                    .getJSONObject("post").getJSONArray("attachments");
            for (int i = 0; i < dataJsonArr.length(); i++) {
                AttachmentItems aItems = new AttachmentItems();
                JSONObject attach = dataJsonArr.getJSONObject(i);
                aItems.setId(attach.getInt("id"));
                aItems.setUrl(attach.getString("url"));
                aItems.setTitle(attach.getString("title"));
                aItems.setParent(attach.getInt("parent"));
                aItems.setMime_type(attach.getString("mime_type"));
                attachesArray.add(aItems);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attachesArray;

    }

    /**
     * Returns 0 both for a post without attachments and for any JSON failure, so callers cannot
     * tell the two apart.
     */
    public int GetPostAttachmentsCount(int post_id) {
        String attachesTempURL = main_site
                + "?p=" + post_id + "&json=1";
        JSONArray dataJsonArr;
        int counts = 0;
        try {
            dataJsonArr = jParser.getJSONFromUrl(attachesTempURL)
                    .getJSONObject("post").getJSONArray("attachments");
            counts = dataJsonArr.length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return counts;
    }

    /**
     * Every JSON call is inside the try, so errors are printed and an AuthorItems is returned with
     * only the fields set before the failure; the declared JSONException never leaves this body.
     */
    public AuthorItems GetPostAuthor(int post_id) throws JSONException {
        String authorsTempURL = main_site
                + "?p=" + post_id + "&json=1";
        AuthorItems authorItem = new AuthorItems();
        JSONObject authorObj;
        try {
            JSONObject dataJsonObj = jParser.getJSONFromUrl(authorsTempURL);
            authorObj = dataJsonObj.getJSONObject("post").getJSONObject("author");
            authorItem.setId(authorObj.getInt("id"));
            authorItem.setUrl(authorObj.getString("url"));
            authorItem.setName(authorObj.getString("name"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return authorItem;
    }

    /**
     * Unlike GetCategories, the description is not read here, so those items keep whatever default
     * PostCategoryItems has.
     */
    public ArrayList<PostCategoryItems> GetPostCategories(int post_id) {
        String categoriesTempURL = main_site
                + "?p=" + post_id + "&json=1";
        ArrayList<PostCategoryItems> categorysArray = new ArrayList<PostCategoryItems>();
        JSONArray dataJsonArr;
        try {
            dataJsonArr = jParser.getJSONFromUrl(categoriesTempURL)
                    .getJSONObject("post").getJSONArray("categories");
            for (int i = 0; i < dataJsonArr.length(); i++) {
                PostCategoryItems catItem = new PostCategoryItems();
                JSONObject category = dataJsonArr.getJSONObject(i);
                catItem.setId(category.getInt("id"));
                catItem.setTitle(category.getString("title"));
                catItem.setParentId(category.getInt("parent"));
                catItem.setPost_count(category.getInt("post_count"));
                categorysArray.add(catItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categorysArray;
    }

    /**
     * Catches Exception, so any failure yields the comments parsed before it.
     */
    public ArrayList<CommentItems> GetPostComments(int post_id) {

        String commentTempURL = main_site
                + "?p=" + post_id + "&json=1";
        ArrayList<CommentItems> commentsArray = new ArrayList<CommentItems>();
        JSONArray dataJsonArr;
        try {
            dataJsonArr = jParser.getJSONFromUrl(commentTempURL)
                    .getJSONObject("post").getJSONArray("comments");
            for (int i = 0; i < dataJsonArr.length(); i++) {
                CommentItems aItems = new CommentItems();
                JSONObject comment = dataJsonArr.getJSONObject(i);
                aItems.setId(comment.getInt("id"));
                aItems.setName(comment.getString("name"));
                aItems.setParent(comment.getInt("parent"));
                aItems.setUrl(comment.getString("url"));
                aItems.setContent(comment.getString("content"));
                aItems.setDate(comment.getString("date"));
                commentsArray.add(aItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commentsArray;
    }

    /**
     * Has no try block, so a missing key or malformed entry propagates as JSONException. Callers
     * get either the complete list or the exception, never a partial list.
     */
    public ArrayList<TagItems> GetPostTags(int post_id) throws JSONException {
        String tagsTempURL = main_site
                + "?p=" + post_id + "&json=1";
        JSONArray dataJsonArr = jParser.getJSONFromUrl(tagsTempURL)
                .getJSONObject("post").getJSONArray("tags");
        ArrayList<TagItems> tagsArray = new ArrayList<TagItems>();
        for (int i = 0; i < dataJsonArr.length(); i++) {
            TagItems tItems = new TagItems();
            JSONObject tag = dataJsonArr.getJSONObject(i);
            tItems.setId(tag.getInt("id"));
            tItems.setTitle(tag.getString("title"));
            tItems.setPost_count(tag.getInt("post_count"));
            tagsArray.add(tItems);
        }
        return tagsArray;
    }

    /**
     * The full-size URL is set before the thumbnail URL, so if "full" is missing neither is set,
     * and if only "thumbnail" is missing the full URL is kept.
     */
    public PostImagetItems GetPostImages(int post_id) {
        String imagesTempURL = main_site
                + "?p=" + post_id + "&json=1";
        PostImagetItems postImagetItem = new PostImagetItems();
        JSONObject dataJsonObj;
        try {
            dataJsonObj = jParser.getJSONFromUrl(imagesTempURL).getJSONObject("post");
            JSONObject thumbnail_images = dataJsonObj.getJSONObject("thumbnail_images");
            postImagetItem.setFull_url(thumbnail_images.getJSONObject("full").getString("url"));
            postImagetItem.setThumbnail_url(thumbnail_images.getJSONObject("thumbnail").getString("url"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postImagetItem;
    }

    /**
     * All three user-supplied values are URL-encoded. The result is the server's "status" string,
     * or "error" when encoding, fetching or reading that key fails for any reason.
     */
    public String CommentSubmit(int post_id, String name, String email, String content) {
        String status = "";
        try {
            String submitTempURL = main_site
                    + "?json=submit_comment&post_id=" + post_id + "&name=" + URLEncoder.encode(name, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8") + "&content=" + URLEncoder.encode(content, "UTF-8");
            status = jParser.getJSONFromUrl(submitTempURL).getString("status");
            // Runs only after the status was read, so failed submissions are logged solely through
            // the status line below.
            Log.i("FanoosHelper", submitTempURL);
        } catch (Exception e) {
            e.printStackTrace();
            status = "error";
        }
        Log.i("FanoosHelper", status);
        return status;
    }

    /**
     * Reports true whenever the system has an active network entry; the entry's connected state is
     * not examined.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        // check connection
        if (activeNetworkInfo != null) {
            return true;
        } else {
            return false;

        }
    }

    public void ShareImage(ImageView mImageView) {
        // The cast requires the view to currently hold a BitmapDrawable; any other drawable type
        // fails here before anything is written.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) mImageView.getDrawable();
        Bitmap b = bitmapDrawable.getBitmap();


        File cDir = context.getExternalCacheDir();
        // A fixed name in the app's external cache, so every share overwrites the previous image.
        File f_share = new File(cDir, "toshare.jpg");
        Log.d("share file type is", f_share.getAbsolutePath());
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(f_share);
            // Quality 100 is the maximum JPEG quality setting.
            b.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            // A write failure is only logged; the share chooser below is still launched, pointing
            // at whatever file is on disk.
            Log.e("ERROR", e.getMessage() + "");
        }
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + f_share));
        // Starting an activity from this context is required; the chooser title comes from the
        // sharing string resource.
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.sharing)));
    }

    public void SaveAllAttaches(ArrayList<AttachmentItems> items) {
        // Returns immediately. AsyncTask requires execute to be called on the UI thread, and the
        // varargs passed are empty, so doInBackground reads only the items list.
        new SaveAll(items).execute();
    }

    private class SaveAll extends AsyncTask<String, String, String> {
        /**
         * Acquired in onPreExecute and released in onPostExecute, so the CPU stays awake for the
         * whole batch.
         */
        private PowerManager.WakeLock mWakeLock;
        ProgressDialog pd;
        /**
         * Set when at least one item already existed locally, which triggers an extra toast at the
         * end.
         */
        boolean downloaded = false;
        ArrayList<AttachmentItems> items;

        public SaveAll(ArrayList<AttachmentItems> items2) {
            items = items2;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
            pd = new ProgressDialog(context);
            pd.setMessage(context.getString(R.string.saving));
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Stays indeterminate until the first progress update, which arrives only for
            // responses that report a content length.
            pd.setIndeterminate(true);
            // The dialog cannot be dismissed by the user, so it remains until onPostExecute calls
            // dismiss.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... sUrl) {

            // Items are processed in order. The first error or non-200 response returns from the
            // task, so later items are not attempted.
            for (int j = 0; j < items.size(); j++) {


                // The storage flags were fixed at construction, and an item failing these checks
                // is skipped silently with no error reported.
                if (isNetworkAvailable() && mExternalStorageAvailable
                        && mExternalStorageWriteable) {

                    InputStream input = null;
                    OutputStream output = null;
                    HttpURLConnection connection = null;
                    File myDir = null;
                    String fileName = null;

                    try {
                        // The local name is the last path segment, so ".../uploads/doc.pdf" is
                        // saved as "doc.pdf". This matches fileExist's derivation, so the
                        // existence check looks at the same target path.
                        fileName = Uri.parse(items.get(j).getUrl()).getLastPathSegment();
                        String root = Environment.getExternalStorageDirectory()
                                .toString();
                        myDir = new File(root + "/RayatAbbas");
                        myDir.mkdirs();
                        // The continue still runs the finally block: a media-scan broadcast is
                        // sent for the existing file, and connection is null, so nothing is
                        // disconnected.
                        if (fileExist(items.get(j).getUrl())) {
                            downloaded = true;
                            continue;
                        }
                        Log.i("FanoosHelper", "download start: " + fileName);
                        URL url = new URL(items.get(j).getUrl());
                        connection = (HttpURLConnection) url.openConnection();
                        connection.connect();

                        // expect HTTP 200 OK, so we don't mistakenly save error report
                        // instead of the file
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                            return "Server returned HTTP "
                                    + connection.getResponseCode() + " "
                                    + connection.getResponseMessage();

                        // this will be useful to display download percentage
                        // might be -1: server did not report the length
                        int fileLength = connection.getContentLength();
                        // download the file
                        input = connection.getInputStream();
                        // Opens the target with FileOutputStream's default mode, replacing any
                        // file of that name.
                        output = new FileOutputStream(myDir.getPath() + "/" + fileName);
                        byte data[] = new byte[4096];
                        long total = 0;
                        int count;
                        // Copies the body in 4096-byte chunks until read returns -1 at end of
                        // stream.
                        while ((count = input.read(data)) != -1) {
                            // stop if the task was cancelled
                            if (isCancelled()) {
                                input.close();
                                return null;
                            }
                            total += count;
                            // publishing the progress: percent@file number@file name
                            if (fileLength > 0) // only if total length is known
                                publishProgress((int) (100L * total / fileLength) + "@" + (j + 1) + "@" + fileName);
                            output.write(data, 0, count);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Returning the exception text ends the whole batch and becomes the
                        // message shown in the error toast.
                        return e.toString();
                    } finally {
                        try {
                            if (output != null)
                                output.close();
                            if (input != null)
                                input.close();
                            // The scan broadcast is sent whenever a name was derived, including
                            // after a failed or cancelled transfer, so a partially written file is
                            // also scanned.
                            if (myDir != null && fileName != null)
                                context.sendBroadcast(new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.parse("file://" + myDir.getPath() + "/" + fileName)));
                        } catch (IOException ignored) {
                        }

                        // Closed after the streams so the underlying connection is released last.
                        if (connection != null)
                            connection.disconnect();
                    }
                }
            }// end For
            // A null result means the loop ran to its end, which includes items that were skipped
            // or already present.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            pd.setIndeterminate(false);
            // Values are percentages, so the maximum is 100 regardless of file size.
            pd.setMax(100);
            // Field 0 of the "percent@index@name" string is the integer percent.
            pd.setProgress(Integer.valueOf(progress[0].split("@")[0]));
            // Shows "saving", then "index/total : name" on a new line, for example "1/3 : a.pdf".
            pd.setMessage(context.getString(R.string.saving) + "\n" + progress[0].split("@")[1] + "/" + items.size() + " : " + progress[0].split("@")[2]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Releases the lock taken in onPreExecute, before any toast is shown.
            mWakeLock.release();
            // This toast is independent of the result, so it can appear together with either the
            // success or the error toast.
            if (downloaded)
                FanoosToast.makeToast(activity, context.getString(R.string.file_exist));
            // A non-null result carries either the HTTP status line or the exception text,
            // appended to the error message.
            if (result != null)
                FanoosToast.makeToast(activity, context.getString(R.string.download_error) + result);
            else
                FanoosToast.makeToast(activity, context.getString(R.string.file_down_comp));

            // Dismissed last, after the toasts have been queued.
            pd.dismiss();
        }
    }

    /**
     * Derives the same directory and file name as SaveAll. As a side effect, it creates the folder
     * if it is missing.
     */
    public boolean fileExist(String downloadURL) {
        String fileName = Uri.parse(downloadURL).getLastPathSegment();
        String root = Environment.getExternalStorageDirectory()
                .toString();
        File myDir = new File(root + "/RayatAbbas");
        myDir.mkdirs();
        File newFile = new File(myDir.getPath() + "/" + fileName);
        if (newFile.exists())
            return true;
        else
            return false;

    }


    /**
     * Declared after the methods, but instance field initializers run before any constructor body,
     * so the values set by CheckExternalMedia are not reset to false.
     */
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;

    /**
     * Both flags are reset first, so a failed state read leaves them false. A read-only mount
     * makes storage available but not writable, and SaveAll requires both flags to be true.
     */
    private void CheckExternalMedia() {
        try {
            mExternalStorageAvailable = false;
            mExternalStorageWriteable = false;
            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                mExternalStorageAvailable = mExternalStorageWriteable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // We can only read the media
                mExternalStorageAvailable = true;
                // Only the fully mounted state allows downloads; read-only media still cause
                // SaveAll to skip every item.
                mExternalStorageWriteable = false;
            } else {
                // Something else is wrong. It may be one of many other
                // states, but all we need
                // to know is we can neither read nor write
                mExternalStorageAvailable = mExternalStorageWriteable = false;
            }

            // Logs the resulting flags once per helper construction.
            Log.i("FanoosHelper", "\n\nExternal Media: readable="
                    + mExternalStorageAvailable + " writable="
                    + mExternalStorageWriteable);
        } catch (Exception e) {
            // Any exception here leaves both flags false, because they were cleared before the
            // state was read.
            e.printStackTrace();
        }
    }
}
