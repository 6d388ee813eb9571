/*
 * Shows the bundled asset photos in a swipeable pager, one PhotoViewerFragment per page, built
 * from three parallel string arrays of paths, titles and captions. The user can toggle captions,
 * share the current photo, or set it as wallpaper. Caption visibility is one shared flag:
 * scrolling pushes it into the current and next pages, toggling pushes it into every live
 * fragment, and it is saved across recreation under "CaptionState". Setting a photo first passes
 * the storage-permission check, then copies the asset to public storage, finds or inserts its
 * MediaStore row and offers an attach-data chooser, with a dialog or WallpaperManager as
 * fallbacks.
 */
package com.mivorio.dev7644.app410631;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own page change listener so that swipes keep caption state in step across pages.
 */
public class Gallery49792_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int currentIndex = -1;
	/**
	 * When true, onCreate opens the pager at the "index_position" intent extra.
	 */
	private boolean useIntentIndex = true;
	/**
	 * Worked out once, when the activity is constructed; it gates the menu items, the context menu
	 * entry and setPhotoAs.
	 */
	private boolean wallpaperEnabled = !IntentHelper.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsEnabledByDefault = true;
	/**
	 * Static, so every instance shares it; only isParentReachable reads it.
	 */
	private static MivorioActivity.ThemeChecker navigationHelper = new MivorioActivity.ThemeChecker();

	/**
	 * Reacts to every wallpaper change, but only shows a toast while wallpaperPending is set.
	 * Clearing the flag means one direct set produces one toast, and changes made elsewhere stay
	 * silent.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {

			if (Gallery49792_Content.this.wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery49792_Content.this.wallpaperPending = false;
			}
		}

	}

	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before a direct WallpaperManager.setStream call; cleared on IOException or by the
	 * receiver.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Starts from the default, then onCreate and onRestoreInstanceState overwrite it.
	 */
	private boolean captionsVisible = captionsEnabledByDefault;
	/**
	 * Assigned in onCreate before the adapter exists, because getItem hands it to each new
	 * fragment.
	 */
	private ThumbnailLoader thumbnailLoader = null;
	/**
	 * Set to 2 here; onRequestPermissionsResult compares against the literal 2, so the two values
	 * must stay equal.
	 */
	private int permissionRequestCode;

	private Uri exportPhotoToStorage(int index, boolean isWallpaper) {
		String assetPath = getPhotoAssetPath(index);
		Uri tmpUri = null;
		File file = null;
		if (assetPath != "") {
			tmpUri = Uri.parse(assetPath);
			if (tmpUri != null) {
				String filename = tmpUri.getLastPathSegment();
				// The extension is everything from the last dot, including the dot: "beach.png"
				// gives ".png".
				String fileExtension = filename.substring(filename.lastIndexOf("."));
				String baseFilename = null;
				// Specify the wallpaper filename and extension
				if (isWallpaper) {
					if (filename == null || "".equals(filename)) {
						baseFilename = "wallpaper";
						fileExtension = ".jpg";
					} else {
						fileExtension = filename.substring(filename.lastIndexOf("."));
						baseFilename = "wallpaper";
					}
				} else {
					if (filename == null || "".equals(filename)) {
						baseFilename = "image";
						fileExtension = ".jpg";
					} else {
						baseFilename = filename;
					}

				}
				File folder = null;
				//Use a folder in public pictures to export the files
				if (Build.VERSION.SDK_INT >= 8) {
					folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "KATA SEDIH DAN KECEWA");
				} else {
					//Build the public pictures path by hand on older versions
					folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "KATA SEDIH DAN KECEWA");
				}
				// Creates the whole folder chain the first time a photo is exported.
				if (!folder.exists()) {
					folder.mkdirs();
				}
				String fileUrl = folder.getAbsolutePath();
				if (fileUrl != null) {
					fileUrl = uniqueFilePath(fileUrl, baseFilename, fileExtension);
				}

				if (fileUrl != null) {
					tmpUri = Uri.parse(fileUrl);
					if (tmpUri != null) {
						file = new File(tmpUri.getPath());
					}
				}
			}
		}
		// Save the image to SDCARD
		if (file != null) {
			try {
				copyAssetToFile(getResources().getAssets().openFd(assetPath), file);
				// The scan lets the copy appear in MediaStore, where setPhotoAs looks it up by
				// absolute path.
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				mediaScanIntent.setData(tmpUri);
				sendBroadcast(mediaScanIntent);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				file.delete();
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}
		return tmpUri;
	}

	private static String uniqueFilePath(String basePath, String baseFilename, String extension) {
		int appendNumber = 0;
		String filename = baseFilename + extension;

		File file = new File(basePath, filename);
		while (file.exists()) {
			appendNumber++;
			filename = baseFilename + appendNumber + extension;
			file = new File(basePath, filename);
		}

		return "file://" + basePath + File.separator + filename;
	}

	/**
	 * Gate in front of setPhotoAs. If write permission is already granted, it sets the current
	 * page at once. If not, it either shows a rationale dialog whose OK button requests the
	 * permission, or requests it directly. Either way, the answer arrives in
	 * onRequestPermissionsResult with request code 2.
	 */
	private void ensureStoragePermission() {
		permissionRequestCode = 2;

		// Check if we have write permission
		int permissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// we need to request the write permission
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// we need to show a dialog
				int title = R.string.file_save_permission_request;
				String message = getString(title);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery49792_Content.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								break;
							default:
								//No change
								break;
						}
					}
				};
				// Both buttons share one listener; only the positive button requests the
				// permission, and cancel leaves everything as it is.
				new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();

			} else {
				// We need to ask
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}

		} else {
			// we have permission
			setPhotoAs(pager.getCurrentItem());
		}
	}

	/**
	 * Indexes outside the adapter's range are ignored, so callers can pass position+1 while on the
	 * last page. The fragment is fetched through the adapter's instantiateItem for that position.
	 */
	private void updatePhotoFragment(int index, boolean showCaptions, boolean animate) {
		if (index >= 0 && index < pagerAdapter.getCount()) {
			PhotoViewerFragment pvf = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
			if (pvf != null) {
				pvf.setCaptionsVisible(showCaptions, animate);
			}
		}
	}

	/**
	 * Streams the asset into target in 8 KB chunks. Any IOException is logged and rethrown to the
	 * caller. The finally block closes the input before the output.
	 */
	private static void copyAssetToFile(AssetFileDescriptor asset, File target)
			throws IOException {

		InputStream in = null;
		OutputStream out = null;

		try {
			byte[] buf = new byte[8192];

			in = new BufferedInputStream(asset.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(target));

			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
				throw ioe;
			}
		}
	}

	/**
	 * Returns a chooser that wraps an ACTION_SEND intent. The stream Uri points at the asset path
	 * under the app's FileAssetProvider content authority, and the declared type is image/jpeg for
	 * every photo. It returns null when sharing is off or the index has no asset path.
	 */
	private Intent createShareIntent(int index) {
		Intent result = null;
		if (shareEnabled) {
			if (shareEnabled) {
				result = new Intent(Intent.ACTION_SEND);

				result.setType("image/jpeg");
				String assetPath = getPhotoAssetPath(index);
				if (assetPath != "") {
					Uri sharePath = Uri
							.parse("content://com.mivorio.dev7644.app410631.provider.FileAssetProvider/"
									+ assetPath);
					result.putExtra(Intent.EXTRA_STREAM, sharePath);
				} else {
					result = null;
				}
			}
			if (result != null) {
				result = Intent.createChooser(result,
						getString(R.string.share_using));
			}
		}
		return result;
	}

	/**
	 * Get the asset path to the photo at the specified index
	 *
	 * @param index
	 * @return the asset path to the photo or empty string if not found
	 */
	private String getPhotoAssetPath(int index) {
		String result = "";

		// Position i in this array lines up with position i in the titles and captions arrays.
		String[] photoPaths = getResources().getStringArray(R.array.Gallery49792_photo_files);
		if (index >= 0 && index < photoPaths.length && photoPaths[index] != "") {
			// This prefix must match the one used in PhotoPagerAdapter.getItem, or sharing and
			// wallpaper would point at a different file from the one shown.
			result = "Gallery49792/gallery_410631_7644_49792/" + photoPaths[index];
		}
		return result;
	}

	/**
	 * Has two routes. Below SDK 9, when set-as is unsupported, it writes the asset straight to
	 * WallpaperManager. Otherwise it exports a copy, reuses the copy's MediaStore id or inserts a
	 * row for it, and opens an ACTION_ATTACH_DATA chooser with read/write grants. If no activity
	 * can take that intent, it shows the wallpaper dialog when that is possible and otherwise
	 * falls back to a direct set.
	 */
	private void setPhotoAs(int index) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < 9 && !WallpaperHelper.isSetAsSupported()) {
				//Older versions set the wallpaper directly
				String assetPath = getPhotoAssetPath(index);
				if (assetPath != "") {
					try {
						// Raised before setStream so the wallpaper-changed broadcast produced by
						// this call shows the success toast.
						wallpaperPending = true;
						InputStream ims = getResources().getAssets().open(assetPath);
						try {
							WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
							wallpaperManager.setStream(ims);
						} finally {
							ims.close();
						}

						getActivityTitleForAnalytics();
						// Two events are logged: one labelled with the asset path and one without
						// a label.
						AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", assetPath);
						AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				return;
			}
			if (wallpaperEnabled) {
				String assetPath = getPhotoAssetPath(index);
				if (assetPath != "") {
					Uri uri = exportPhotoToStorage(index, wallpaperEnabled);
					File f = new File(uri.getPath());
					uri = null;
					String filePath = f.getAbsolutePath();
					// Looks up the copy by its absolute path in the DATA column; a match gives the
					// existing image id.
					Cursor cursor =
							getContentResolver().query(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									new String[]{MediaStore.Images.ImageColumns._ID},
									MediaStore.Images.ImageColumns.DATA + "=? ",
									new String[]{filePath}, null);
					if (cursor != null && cursor.moveToFirst()) {
						int idIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
						int id = cursor.getInt(idIndex);
						Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						// Builds a content Uri for that row: id 42 gives EXTERNAL_CONTENT_URI/42.
						uri = Uri.withAppendedPath(baseUri, String.valueOf(id));
					} else {
						// When no row matched, inserts one pointing at the copied file, but only
						// if the copy exists on disk.
						if (f.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, filePath);
							uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					}
					if (cursor != null) {
						cursor.close();
					}

					if (uri != null) {
						Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						attachIntent.setDataAndType(uri, "image/*");
						attachIntent.putExtra("mimeType", "image/*");
						attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent destIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
						// A new task flag lets the chosen handler run in its own task.
						destIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						AnalyticsTracker.trackEvent("Photo", "Set picture as", assetPath);
						AnalyticsTracker.trackEvent("Photo", "Set picture as");
						try {
							startActivity(destIntent);
							return;
						} catch (ActivityNotFoundException anf) {
							//Handle the failure case by displaying dialog
							if (WallpaperHelper.canShowWallpaperDialog()) {
								WallpaperHelper.showWallpaperDialog(this);
								return;
							}
							//Otherwise set the wallpaper directly
							try {
								// Same direct WallpaperManager route as the pre-SDK 9 branch, with
								// the same pending flag and analytics events.
								if (assetPath != "") {
									try {
										wallpaperPending = true;
										InputStream ims = getResources().getAssets().open(assetPath);
										try {
											WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
											wallpaperManager.setStream(ims);
										} finally {
											ims.close();
										}

										getActivityTitleForAnalytics();
										AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", assetPath);
										AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
									} catch (IOException e) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException e) {
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While a swipe is in progress, the page being left and the page sliding in both get the
		// current caption state without animation.
		updatePhotoFragment(position, captionsVisible, false);
		//Set the caption of the next in line fragment to captionsVisible while a swipe is in progress
		updatePhotoFragment(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int index) {
		pager.activeView = null;
		// The newly selected page is synced too, in case it was created after the last scroll
		// update.
		updatePhotoFragment(index, captionsVisible, false);
	}

	/**
	 * Page count and contents come from the resource arrays. photoFragments keeps a weak reference
	 * per position, so a caption toggle can reach live fragments without holding destroyed ones in
	 * memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> photoFragments = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Only the reference is cleared; the map entry stays, and its get() returns null
			// afterwards.
			WeakReference<Fragment> fragRef = photoFragments.get(position);
			if (fragRef != null) {
				fragRef.clear();
			}
		}

		public int getCount() {
			String[] photoPaths = getResources().getStringArray(R.array.Gallery49792_photo_files);
			return photoPaths.length;
		}

		@Override
		public Fragment getItem(int position) {
			Resources resources = getResources();
			Fragment result = null;
			if (resources != null) {
				String[] photoPaths = resources.getStringArray(R.array.Gallery49792_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery49792_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery49792_photo_captions);
				if (photoPaths != null && photoTitles != null && photoCaptions != null) {
					result = PhotoViewerFragment
							.newInstance("Gallery49792/gallery_410631_7644_49792/" + photoPaths[position], photoTitles[position], photoCaptions[position], captionsVisible, thumbnailLoader);
				}
			}
			return result;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Replaces any earlier reference for this position with the fragment now in use.
			Object result = super.instantiateItem(container, position);
			if (result != null) {
				PhotoViewerFragment pvf = (PhotoViewerFragment) result;
				WeakReference<Fragment> fragRef = photoFragments.get(position);
				if (fragRef != null) {
					fragRef.clear();
				}
				photoFragments.put(position, new WeakReference<Fragment>(pvf));

			}
			return result;
		}
	}

	protected boolean isParentReachable() {
		// The parent counts as reachable only when the theme check on "material" passes.
		return navigationHelper.matchesTheme(this, "material");
	}

	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Get the resource id of the style that overrides the detail styles
	 *
	 * @return Returns the style resource id
	 */
	protected int getDetailOverridesResId() {
		// Swaps each unpinned detail style for its pinned variant; any other style id is returned
		// unchanged.
		int result = super.getDetailOverridesResId();
		//Use the pinned variant of the unpinned detail overrides
		switch (result) {
			case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
				result = R.style.DetailOverrides_PinnedWithBackgroundImage;
				break;
			case R.style.DetailOverrides_UnpinnedNoImage:
				result = R.style.DetailOverrides_PinnedNoImage;
				break;
			default:
				//do nothing and use the result
				break;
		}
		return result;
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Falls back to true when the bundle has no "CaptionState" entry.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery49792_activity_title);
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsEnabledByDefault;
		}

		// Must run before the adapter is created, because getItem passes this loader to every
		// fragment.
		this.thumbnailLoader = ThumbnailLoader.getInstance(this);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(wallpaperReceiver, intentFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts 16 dp to pixels; at a display density of 2.0 that is 32 px between pages.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		pager.setAdapter(pagerAdapter);

		pager.setOnPageChangeListener(this);

		// An extra of -1, or no extra at all, leaves the pager on its first page.
		if (useIntentIndex) {
			Bundle extras = getIntent().getExtras();
			int index = -1;
			if (extras != null) {
				index = extras.getInt("index_position", -1);
			}
			if (index != -1) {
				pager.setCurrentPage(index, false);
			}
		}

		//Load the ad into the content ad layout
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Items are told apart by group id (1 for wallpaper, 3 for share); every item id is 0.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = pager.getCurrentItem();
		if (index != -1) {
			// Each handled group returns true, so the event is consumed even when its feature is
			// turned off.
			switch (item.getGroupId()) {
				case 1: {
					if (wallpaperEnabled) {
						ensureStoragePermission();
					}
					return true;
				}
				// Group 2 is consumed but does nothing.
				case 2: {
					return true;
				}
				case 3: {
					if (shareEnabled) {
						Intent shareIntent = createShareIntent(index);
						if (shareIntent != null) {
							startActivity(shareIntent);
						}

					}
					return true;
				}
				default: {
					return super.onContextItemSelected(item);
				}
			}
		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// The captions item is removed from the menu when captions are not enabled by default.
			if (!captionsEnabledByDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			// The share item is added in code rather than inflated, is always shown in the action
			// bar, and carries an icon.
			MenuItem item =
					menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}

			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super, pairing with the registration in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case R.id.captions:
				// Flips the shared flag and animates the change on the current page. It then
				// updates every other live fragment without animation, skipping positions whose
				// references have been cleared.
				this.captionsVisible = !this.captionsVisible;
				int index = pager.getCurrentItem();
				updatePhotoFragment(index, this.captionsVisible, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					PhotoViewerFragment pvf = null;
					WeakReference<Fragment> fragRef =
							pagerAdapter.photoFragments.get(i);
					if (fragRef != null) {
						pvf = (PhotoViewerFragment) fragRef.get();
					}
					if (i != index && pvf != null) {
						pvf.setCaptionsVisible(this.captionsVisible, false);
					}
				}
				return true;
			case R.id.set_as_wallpaper:
				ensureStoragePermission();
				return true;
			case R.id.share:
				// Shares the page that is showing right now.
				startActivity(createShareIntent(pager.getCurrentItem()));
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// The key must match the one read in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", this.captionsVisible);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		// Loads an ad into the same content layout that onCreate uses.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);

	}

	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery49792_activity_title);
	}

	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 2 belongs to this screen; any other code is handed to super.
		if (requestCode != 2) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		// An empty result, such as a cancelled request, does nothing; only a grant goes on to set
		// the current page.
		if (grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setPhotoAs(pager.getCurrentItem());
			}
		}
	}
}
