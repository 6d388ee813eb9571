/*
 * Drives the gallery end to end under Robolectric with native graphics, so decoded bitmaps have
 * real pixels. Each test first registers MediaStoreStandIn under the MediaStore authority. It then
 * follows the home page's link to the grid and polls the main looper until the background
 * thumbnails arrive. Viewer tests tap a grid cell and build the activity from the started intent.
 * The tests then check pages, captions, sharing through the asset provider, the storage permission
 * flow, wallpaper copies with their MediaStore rows, and the success toast.
 */
package com.mivorio.dev7644.app410631;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The photo gallery, reached from the home page's link: grid, viewer, share and wallpaper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * Asset folder the photo file names are relative to; the same path follows the provider
     * authority in the share Uri.
     */
    private static final String FOLDER = "Gallery49792/gallery_410631_7644_49792/";
    private final Application app = RuntimeEnvironment.getApplication();
    private MediaStoreStandIn mediaStore;
    /**
     * Set by openGrid, so a test that opened the viewer can still act on the grid that started it.
     */
    private Gallery49792 grid;

    /** Robolectric has no MediaStore; this keeps the rows the gallery adds. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Paths in insertion order; a path's row id is its index plus one.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Only an _ID column is returned. The first selection argument is taken as the file
            // path, so args must not be null or empty.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns._ID});
            // A known path yields one row with its 1-based id, for example 2 for the second path
            // inserted; an unknown path yields an empty cursor.
            if (paths.contains(args[0])) {
                cursor.addRow(new Object[]{paths.indexOf(args[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            // The id is the new list size, so the first insert gets id 1, which the wallpaper test
            // expects as the first attach Uri.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void standInForMediaStore() {
        // Runs before each test so MediaStore queries and inserts go to a fresh provider with an
        // empty path list.
        mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of a 10 ms sleep, roughly three seconds. Each round idles the main
        // looper, so callbacks posted from background threads get delivered.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold once the rounds run out.
        assertTrue(done.getAsBoolean());
    }

    /** Follows the home page's mivorio://Gallery49792 link and waits for the thumbnails. */
    private Gallery49792 openGrid() throws InterruptedException {
        Custompage205302 home = Robolectric.buildActivity(Custompage205302.class).setup().get();
        WebView page = home.findViewById(R.id.webView1);
        // True means the page handled the link itself instead of loading it, and the screen it
        // opened is recorded as the next started activity.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mivorio://Gallery49792"));
        Intent link = shadowOf(home).getNextStartedActivity();
        // The link has no path, and the page extra is expected to be the empty string.
        assertEquals("", link.getStringExtra(IntentHelper.NAVIGATION_PAGE));
        grid = Robolectric.buildActivity(Gallery49792.class, link).setup().get();
        // Waits until every laid-out cell has a thumbnail drawable.
        await(() -> {
            for (int i = 0; i < grid.recyclerView.getChildCount(); i++) {
                if (thumbnail(i).getDrawable() == null) {
                    return false;
                }
            }
            // Also needs at least one child, since the loop above passes trivially on an empty
            // grid.
            return grid.recyclerView.getChildCount() > 0;
        });
        return grid;
    }

    private ImageView thumbnail(int index) {
        return grid.recyclerView.getChildAt(index).findViewById(R.id.thumbnail);
    }

    /** Taps a thumbnail of the grid and starts the viewer it asks for. */
    private ActivityController<Gallery49792_Content> openViewer(int index) throws InterruptedException {
        // Goes through openGrid, so grid is set and is the activity whose started intent is read.
        openGrid().recyclerView.getChildAt(index).performClick();
        Intent intent = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery49792_Content.class.getName(), intent.getComponent().getClassName());
        // The viewer must get the tapped position and be started with CLEAR_TOP.
        assertEquals(index, intent.getIntExtra("index_position", -1));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return Robolectric.buildActivity(Gallery49792_Content.class, intent).setup();
    }

    private static View page(Gallery49792_Content viewer, int index) {
        // Only pages the pager keeps alive have a view here; with three photos and the middle one
        // current, all three do.
        return viewer.pagerAdapter.photoFragments.get(index).get().getView();
    }

    private static String title(View page) {
        return ((TextView) page.findViewById(R.id.title)).getText().toString();
    }

    /** Builds the context menu a long press on the view opens and picks the item of the group. */
    private static MenuItem contextItem(View view, int group) {
        // Builds the context menu the view would show on a long press, without a real touch.
        // Returns the first item in the given group, or null when no item has it.
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    private byte[] asset(int index) throws IOException {
        // File names come from the array resource in the same order as the grid positions.
        String[] files = app.getResources().getStringArray(R.array.Gallery49792_photo_files);
        try (InputStream in = app.getAssets().open(FOLDER + files[index])) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Folder under the public Pictures directory where wallpaper copies are expected.
     */
    private static File copies() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "KATA SEDIH DAN KECEWA");
    }

    @Test
    public void gridShowsAThumbnailOfEachPhotoInColumnsThatFillTheWidth() throws Exception {
        openGrid();
        // Three photos, all laid out at once.
        assertEquals(3, grid.recyclerView.getChildCount());
        int columns = ((GridLayoutManager) grid.recyclerView.getLayoutManager()).getSpanCount();
        int width = grid.recyclerView.getWidth();
        for (int i = 0; i < 3; i++) {
            int size = thumbnail(i).getLayoutParams().width;
            // The columns must fill the width to within less than one pixel per column. For
            // example, width 481 with 3 columns gives size 160: 480 is at most 481 and more than
            // 478.
            assertTrue(size * columns <= width && size * columns > width - columns);
            byte[] photo = asset(i);
            // One pixel of the full photo and one of its thumbnail are expected to have the same
            // colour, tying each cell to the right asset.
            int colour = BitmapFactory.decodeByteArray(photo, 0, photo.length).getPixel(32, 32);
            assertEquals(colour, ((BitmapDrawable) thumbnail(i).getDrawable()).getBitmap().getPixel(10, 10));
        }
    }

    @Test
    public void tappingAThumbnailOpensTheViewerOnThatPhoto() throws Exception {
        Gallery49792_Content viewer = openViewer(2).get();
        // The pager opens on the tapped position, and that page shows the title "Blue".
        assertEquals(2, viewer.pager.getCurrentItem());
        assertEquals("Blue", title(page(viewer, 2)));
    }

    @Test
    public void swipingMovesToTheNextPhoto() throws Exception {
        Gallery49792_Content viewer = openViewer(0).get();
        viewer.pager.beginFakeDrag();
        // A leftward drag of 60% of the page width, past the halfway point, should settle on the
        // next page.
        viewer.pager.fakeDragBy(-viewer.pager.getWidth() * 0.6f);
        viewer.pager.endFakeDrag();
        assertEquals(1, viewer.pager.getCurrentItem());
        assertEquals("Green", title(page(viewer, 1)));
    }

    /** Title and caption of each page, all three live with the middle one current. */
    private static void assertCaptions(Gallery49792_Content viewer, int visibility) {
        for (int i = 0; i < 3; i++) {
            assertEquals(visibility, page(viewer, i).findViewById(R.id.title).getVisibility());
            assertEquals(visibility, page(viewer, i).findViewById(R.id.caption).getVisibility());
        }
    }

    @Test
    public void captionsItemHidesAndShowsCaptionsOnEveryLivePageAndSurvivesRecreation() throws Exception {
        ActivityController<Gallery49792_Content> controller = openViewer(1);
        assertCaptions(controller.get(), View.VISIBLE);
        // The item is handled and hides captions on all three live pages, not only the current
        // one.
        assertTrue(controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.captions)));
        assertCaptions(controller.get(), View.GONE);
        // After recreation captions stay hidden, and the next toggle shows them again.
        controller.recreate();
        assertCaptions(controller.get(), View.GONE);
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        assertCaptions(controller.get(), View.VISIBLE);
    }

    @Test
    public void shareFromEachMenuStartsAChooserForAUriTheProviderServes() throws Exception {
        Gallery49792_Content viewer = openViewer(1).get();
        List<Intent> choosers = new ArrayList<>();
        // Group 3 is the share item. Here it is picked on grid cell 1, on the viewer's photo, and
        // from the options menu; all three concern the same second photo.
        grid.onContextItemSelected(contextItem(grid.recyclerView.getChildAt(1), 3));
        choosers.add(shadowOf(grid).getNextStartedActivity());
        viewer.onContextItemSelected(contextItem(page(viewer, 1).findViewById(R.id.photo), 3));
        choosers.add(shadowOf(viewer).getNextStartedActivity());
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        choosers.add(shadowOf(viewer).getNextStartedActivity());
        // Every chooser is expected to wrap ACTION_SEND with this asset provider Uri as its
        // stream.
        Uri uri = Uri.parse("content://com.mivorio.dev7644.app410631.provider.FileAssetProvider/" + FOLDER + "photo_2.jpg");
        for (Intent chooser : choosers) {
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // The provider must serve the asset's exact bytes, report its size in the OpenableColumns
        // size column, and give image/jpeg as the type.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(asset(1), readAll(in));
        }
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(asset(1).length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("image/jpeg", app.getContentResolver().getType(uri));
    }

    @Test
    public void setAsWallpaperAsksForStorageShowsTheRationaleAndDoesNothingWhenDenied() throws Exception {
        Gallery49792_Content viewer = openViewer(0).get();
        // Without the storage permission the menu item only asks for it.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        ShadowActivity.PermissionsRequest request = shadowOf(viewer).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // A denial starts nothing more.
        viewer.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // the last thing started is still the permission request
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(viewer).getNextStartedActivity().getAction());

        // With a rationale due, the item shows an explanation dialog instead of asking at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(viewer.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog asks again, expected under request code 2.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
    }

    @Test
    public void grantedWallpaperIsCopiedUnderANewNameAndOfferedThroughAttachData() throws Exception {
        Gallery49792_Content viewer = openViewer(2).get();
        // Group 1 on grid cell 1 asks for the permission, and the granted result continues the
        // wallpaper flow from the grid.
        grid.onContextItemSelected(contextItem(grid.recyclerView.getChildAt(1), 1));
        ShadowActivity.PermissionsRequest request = shadowOf(grid).getLastRequestedPermission();
        grid.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent[] choosers = new Intent[2];
        choosers[0] = shadowOf(grid).getNextStartedActivity();
        // Granted up front, so the viewer proceeds without asking.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        choosers[1] = shadowOf(viewer).getNextStartedActivity();

        // The first copy takes the plain name; the second, finding it taken, gets a 1 appended
        // before the extension.
        File first = new File(copies(), "wallpaper.jpg");
        File second = new File(copies(), "wallpaper1.jpg");
        assertArrayEquals(asset(1), Files.readAllBytes(first.toPath()));
        assertArrayEquals(asset(2), Files.readAllBytes(second.toPath()));
        File[] copies = {first, second};
        for (int i = 0; i < 2; i++) {
            Intent attach = choosers[i].getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            // Each attach Uri is the MediaStore row inserted for its copy, ids 1 and 2 in order,
            // and the recorded path is that copy's absolute path.
            assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1), attach.getData());
            assertEquals(copies[i].getAbsolutePath(), mediaStore.paths.get(i));
        }
    }

    @Test
    public void wallpaperChangedAfterARequestShowsTheSuccessToast() throws Exception {
        Gallery49792_Content viewer = openViewer(0).get();
        // A wallpaper change with no pending request must not show a toast.
        viewer.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // no app takes "set picture as" and there is no picker: the photo is streamed in
        shadowOf(app).checkActivities(true);
        // With storage granted and neither intent route available, the photo has to reach
        // WallpaperManager directly, which leaves a system wallpaper bitmap behind.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        viewer.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Once a request has been made, the change broadcast brings the success toast.
        assertEquals(viewer.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
}
