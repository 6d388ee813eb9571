/*
 * Shows a gallery of bundled image assets as square thumbnails in a RecyclerView grid and lets the
 * user open, share or set any photo as wallpaper. Tapping a thumbnail passes its adapter position
 * to openPhotoDetail, which starts the detail activity. A long press builds a context menu whose
 * group id selects the action and whose item id carries the position, and onContextItemSelected
 * dispatches on both. Setting a wallpaper first needs WRITE_EXTERNAL_STORAGE, so the position is
 * kept in pendingItemId until onRequestPermissionsResult can resume through setPhotoAs. A receiver
 * registered in onCreate and unregistered in onDestroy shows a success toast only while
 * wallpaperPending is set.
 */
package com.mivorio.dev7644.app410631;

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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery49792 extends MivorioActivity implements PhotoClickListener {

	
	/**
	 * Tells the base activity to show a toolbar, whose title onCreate sets.
	 */
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}


	/**
	 * Set to 2 before asking for storage permission and used as the request code from the
	 * rationale dialog, so it must match case 2 in onRequestPermissionsResult.
	 */
	int pendingAction;
	
	/**
	 * Raised just before WallpaperManager.setStream and cleared on failure or by the receiver, so
	 * only wallpaper changes this activity makes directly produce the success toast; the chooser
	 * path never sets it.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
		
	
	@Override
	protected boolean getHandleCustomWindowColor() { return false; }

	private Uri copyAssetToPictures(int position, boolean as_wallpaper) {
		String photoPath = getPhotoPath(position);
		if (photoPath != "") {
			// parse the asset path
			Uri asset_uri = Uri.parse(photoPath);
			if (asset_uri != null) {
				// build the destination folder and file names
				File destination = null;
				// attempt to get the asset file file extension
				String extension_name = asset_uri.getLastPathSegment();
				// Keeps the extension with its dot, e.g. "photo.png" gives ".png", so it can be
				// appended straight to a name root.
				String file_extension = extension_name.substring(extension_name.lastIndexOf("."));
				String folder_name, file_name;
				// Both branches use the same folder; only the name root differs.
				if (as_wallpaper) {
					// save the wallpaper under the name "wallpaper"
					folder_name = "KATA SEDIH DAN KECEWA";
					if (extension_name != null && ! "".equals(extension_name)) {
						file_extension = extension_name.substring(extension_name.lastIndexOf("."));
						file_name = "wallpaper";
					} // otherwise, use the name "wallpaper" and fixed extension ".jpg"
					else {
						file_extension = ".jpg";
						file_name = "wallpaper";
					}
				}
				else {
					// save pictures in a per-app subfolder within the
					// global images folder, and use the default asset filename
					folder_name = "KATA SEDIH DAN KECEWA";
					if (extension_name != null && ! "".equals(extension_name)) {
						// use native filename
						file_name = extension_name;
					} // use fixed name in case of emergency
					else {
						file_extension = ".jpg";
						file_name = "image";
					}
				}
				// build the folder and copy the file
				File folder_path;
				// getExternalStoragePublicDirectory exists from API 8 (FROYO); older devices build
				// the Pictures path by hand under the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					folder_path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + folder_name);
				else
					folder_path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + folder_name);
				
				// The mkdirs result is not checked; if the folder cannot be made, opening the
				// output file later fails with an IOException and lands in the catch below.
				if (! folder_path.exists()) folder_path.mkdirs();
				String global_file_path = folder_path.getAbsolutePath();
				if (global_file_path != null)
					global_file_path = uniqueFilePath(global_file_path, file_name, file_extension);
				
				// rebuild an uri from all of this. resulting file will be in the local images folder
				Uri destination_uri = null;
				if (global_file_path != null) {
					destination_uri = Uri.parse(global_file_path);
					if (destination_uri != null)
						destination = new File(destination_uri.getPath());			
				}
				
				// copy the asset if the destination uri could be built correctly
				if (destination != null) {
					try {
						// openFd fails with an IOException for assets stored compressed in the
						// package, which is handled by the catch below.
						copyStream(getResources().getAssets().openFd(photoPath), destination);
						// Asks the media scanner to index the new file so gallery apps can see it.
						Intent file_copied = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destination_uri);
						sendBroadcast(file_copied);
						
						return destination_uri;
					} catch (IOException e) {
						e.printStackTrace();
						// Removes the partly written file so a broken copy is not left behind or
						// registered later.
						destination.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				// After an IOException the built URI is still returned, but the partial copy is
				// deleted, so setPhotoAs finds no file to register with MediaStore.
				return destination_uri;
			}
		}
		// return null if there is no asset
		return null;
	}
	
	// appends a counter to the file name until no file with that name exists
	private static String uniqueFilePath(String proposedFolderPath, String fileNameRoot, String fileExtension) {
		// Tries the bare name first, then adds a counter from 1 upward.
		String fileNameAttempt = fileNameRoot + fileExtension;
		File proposedFilePath = new File(proposedFolderPath, fileNameAttempt);
		int post_name_index = 0;
		// Example: with "wallpaper.jpg" and "wallpaper1.jpg" present, the loop checks
		// "wallpaper1.jpg", then settles on "wallpaper2.jpg".
		while (proposedFilePath.exists()) {
			post_name_index++;
			fileNameAttempt = fileNameRoot + post_name_index + fileExtension;
			proposedFilePath = new File(proposedFolderPath, fileNameAttempt);
		}
		return "file://" + proposedFolderPath + File.separator + fileNameAttempt;
	}

	
	/**
	 * Copies the whole asset into the destination file in 8 KB chunks and closes both streams even
	 * when copying fails.
	 */
	private static void copyStream(AssetFileDescriptor source, File destination) throws IOException {
		OutputStream output = null;
		InputStream input = null;
		try {
			byte[] buffer = new byte[8192];
			input = new BufferedInputStream(source.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(destination));
			int transferred;
			// read returns -1 at the end of the stream; only the bytes actually read are written,
			// since the last chunk is usually shorter than the buffer.
			while ((transferred = input.read(buffer)) != -1) {
				output.write(buffer, 0, transferred);
			}
		} catch (IOException other) {
			other.printStackTrace();
			// Rethrown after logging so copyAssetToPictures can delete the partial file and show
			// its toast.
			throw(other);
		} finally {
			try {
				if (input != null) input.close();
				if (output != null) output.close();
			} catch (IOException other) {
				other.printStackTrace();
				throw(other);
			}
		}
	}

	
	/**
	 * Maps a gallery position to an asset path "Gallery49792/gallery_410631_7644_49792/<name>", or
	 * "" when the array entry is empty. Positions come from the adapter, which reads a different
	 * array, so both arrays must list photos in the same order and count.
	 */
	private String getPhotoPath(int position) {
		String[] photoFiles = getResources().getStringArray(R.array.Gallery49792_photo_files);
		if (photoFiles[position] != "") {
			return "Gallery49792" + File.separator + "gallery_410631_7644_49792" + File.separator + photoFiles[position];
		}
		return "";
	}

	
	/**
	 * Whether photos may be set as wallpaper on this device.
	 */
	private static boolean canSetWallpaper = ! IntentHelper.isWallpaperUnsupported();

	/**
	 * Whether photos may be shared.
	 */
	private static boolean canShare = true;
	
	/**
	 * Tries to set the specified image as wallpaper in a device independent way.
	 *
	 * @param position index of the photo in the gallery
	 */
	private void setPhotoAs(int position) {
		// When the device cannot set wallpaper, the call does nothing and gives no feedback.
		if (canSetWallpaper) {
			// Below API 9 (GINGERBREAD), and unless WallpaperHelper supports set-as, the asset
			// stream goes straight to WallpaperManager. Otherwise the image is copied out and
			// offered through an ATTACH_DATA chooser.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && ! WallpaperHelper.isSetAsSupported()) {
				/**
				 * set the wallpaper directly from a stream of the asset
				 */
				String photoPath = getPhotoPath(position);
				if (photoPath != "") {
					try {
						// Raised before setStream so the wallpaper-changed broadcast that follows
						// shows the success toast.
						wallpaperPending = true;
						InputStream photoStream = getResources().getAssets().open(photoPath);
						try {
							WallpaperManager manager = WallpaperManager.getInstance(this);
							manager.setStream(photoStream);
						} finally {
							// Closed in finally so the asset stream is released even when
							// setStream throws.
							photoStream.close();
						}
						getActivityTitleForAnalytics();
						AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", photoPath);
						AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
					} catch (IOException error) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else {
				if (canSetWallpaper) {
					String photoPath = getPhotoPath(position);
					if (photoPath != "") {
						// copy the asset to the pictures folder so it can be set as wallpaper
						Uri pictureUri = copyAssetToPictures(position, canSetWallpaper);
						
						// try to get a media uri for this file
						Uri photo_provider_uri = null;
						File picture = new File(pictureUri.getPath());
						String picture_disk_file = picture.getAbsolutePath();
						Cursor check_file_registered = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] {MediaStore.Images.ImageColumns._ID},
								MediaStore.Images.ImageColumns.DATA + "=? ",
								new String[] {picture_disk_file}, null);
						if (check_file_registered != null && check_file_registered.moveToFirst()) {
							int location = check_file_registered.getInt(check_file_registered.getColumnIndex(MediaStore.Images.ImageColumns._ID));
							photo_provider_uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(location));
						}
						// otherwise embed it into the picture provider for good
						else if (picture.exists()) {
							ContentValues picture_metadata = new ContentValues();
							picture_metadata.put(MediaStore.MediaColumns.DATA, picture_disk_file);
							photo_provider_uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture_metadata);
						}
						// Closed after both branches because the cursor is needed only for the
						// lookup.
						if (check_file_registered != null) {
							check_file_registered.close();
						}
						
						// if the file was properly indexed in the pictures provider, prompt the user about what to do with it
						if (photo_provider_uri != null) {
							// request a launch action from the system, passing a file data uri that is registered in the media provider
							Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							// ATTACH_DATA with an image MIME type lets the user choose any app
							// that accepts a picture, such as a wallpaper or contact-photo setter.
							attachIntent.setDataAndType(photo_provider_uri, "image/*");
							attachIntent.putExtra("mimeType", "image/*");
							// Lets the chosen app open the MediaStore content Uri.
							attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							
							Intent open_attach = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
							// NEW_TASK lets the chooser start as its own task.
							open_attach.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							
							getActivityTitleForAnalytics();
							AnalyticsTracker.trackEvent("Photo", "Set picture as", photoPath);
							AnalyticsTracker.trackEvent("Photo", "Set picture as");

							try {
								// If no activity can handle the chooser, the wallpaper is set
								// without it below.
								startActivity(open_attach);
							} catch (ActivityNotFoundException except) {
								// no chooser available: use the helper's wallpaper dialog,
								// or set the wallpaper directly from the asset stream
								if (WallpaperHelper.canShowWallpaperDialog()) {
									WallpaperHelper.showWallpaperDialog(this);
								} else {
									try {
										if (photoPath != "") {
											try {
												// Same flag handling as the direct path: raised
												// before the change, cleared if the stream fails.
												wallpaperPending = true;
												InputStream photoStream = getResources().getAssets().open(photoPath);
												try {
													WallpaperManager manager = WallpaperManager.getInstance(this);
													manager.setStream(photoStream);
												} finally {
													photoStream.close();
												}
												getActivityTitleForAnalytics();
												AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", photoPath);
												AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
											} catch (IOException error) {
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException npe) {}
								}
							}
						}
					}
				}
			}
		}
    }

	
	/**
	 * Builds a chooser intent to share a photo.
	 *
	 * @param position index of the photo in the gallery
	 * @return the chooser intent, or null if the photo cannot be shared
	 */
	private Intent shareImage(int position) {
		// Shares through ACTION_SEND with a content Uri formed from the FileAssetProvider
		// authority and the asset path, so the asset is never copied. The type is always
		// image/jpeg. Returns null when sharing is off or the position has no asset, and the
		// caller checks for that.
		if (canShare) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			String photoPath = getPhotoPath(position);
			if (photoPath != "") {
				shareIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("content://com.mivorio.dev7644.app410631.provider.FileAssetProvider/" + photoPath));
				return Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return null;
    }

	
	/*
	 * Shows a confirmation when a wallpaper change requested by this activity is broadcast.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(final Context context, final Intent data) {
			// The flag is cleared after the toast so later wallpaper changes by other apps stay
			// silent.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}		
	}
	

	/**
	 * Loads the detail activity class by name and passes the position as "index_position".
	 * CLEAR_TOP reuses an instance already on the back stack. If the class cannot be found, the
	 * tap does nothing.
	 */
	@Override
	public final void openPhotoDetail(int index) {
		try {
			Class photoClass = Class.forName("com.mivorio.dev7644.app410631.Gallery49792_Content");
			Intent detailIntent = new Intent(this, photoClass);
			detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			detailIntent.putExtra("index_position", index);
			ActivityLauncher.launch(this, detailIntent);
		}
		catch (ClassNotFoundException e) {
		}
	}

	/**
	 * -1 means not resolved yet; onCreate resolves it only once.
	 */
	int contentId = -1;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
		// Listens for system wallpaper changes so the receiver can confirm changes made directly
		// by this activity.
		registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
		
		if (contentId == -1) contentId = ThemeResolver.resolve(this);

		setToolbarTitle(R.string.Gallery49792_activity_title);
		
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        
        if (recyclerView != null) {
            final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            // Sizes thumbnails from the shorter screen side and rounds the column count up so
            // thumbnails fill the width. Example: on 1920x1080, thumbWidth = 1080/3 = 360,
            // 1920/360 = 5 columns but 5.33 rounds up to 6, and the final thumbWidth = 1920/6 =
            // 320. On 1080x1920 it stays 3 columns of 360.
            final int minScreenDim = Math.min(display.getWidth(), display.getHeight());
            thumbWidth = minScreenDim / 3;
            
            spanCount = display.getWidth() / thumbWidth;
            // round the column count up		    		
            if (spanCount < (double) display.getWidth() / thumbWidth)
            	spanCount++;
            thumbWidth = display.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);
            // layoutStyle is fixed at 1, so a grid with spanCount columns is used.
            switch (layoutStyle) {
            // Use this to display a one-dimensional list of image thumbnails
            case 0: layoutManager = new LinearLayoutManager(this); break;
            // Use this to display a two-dimensional grid of image thumbnails
            case 1: layoutManager = new ColumnGridLayoutManager(this, spanCount); break;
            // Default layout manager
            default: layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);

            // The activity serves as the click listener, so taps reach openPhotoDetail; thumbWidth
            // becomes the square thumbnail size.
            adapter = new PhotoAdapter(this, thumbWidth, this);
    
            final float paddingDp = 4.0F;
            // Spacing of 4 dp is added only in grid mode, where items sit side by side.
            if (layoutStyle == 1)
            	recyclerView.addItemDecoration(new GridSpacingDecoration(this, paddingDp));
            recyclerView.setAdapter(adapter);

        }
		
		// Fills the content ad slot once the views exist.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	
    /**
     * The group id picks the action (1 wallpaper, 3 share) and the item id is the adapter
     * position, as set in ThumbnailHolder.onCreateContextMenu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	Intent intent = null;
		
		final int itemId = item.getItemId();
		boolean itemHandled = false;
		// getAdapterPosition returns -1 when a holder has no position, and such items go to the
		// superclass.
		if (itemId != -1) {
			switch (item.getGroupId()) {
			case 3: // share

				if (canShare) intent = shareImage(itemId);
				if (intent != null) {
					startActivity(intent);
				}
				itemHandled = true;
				break;
			// Group 2 is consumed without any action.
			case 2:
				itemHandled = true;
				break;
			case 1: // set as wallpaper
				if (canSetWallpaper) {
					// The position is stored before any permission request so
					// onRequestPermissionsResult can pick it up later.
					pendingAction = 2;
					pendingItemId = itemId;
					
					if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
					    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
					    != PackageManager.PERMISSION_GRANTED) {
					  /*
					   * Permission is not granted.
					   */
					  if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					      android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					    // Only OK sends the permission request; cancel closes the dialog, and the
					    // item still counts as handled.
					    DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
					      @Override
					      public void onClick(DialogInterface dialog, int which) {
					        switch (which) {
					          case DialogInterface.BUTTON_POSITIVE:
					          ActivityCompat.requestPermissions(Gallery49792.this,
					                new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
					                pendingAction);
					            break;
					          case DialogInterface.BUTTON_NEGATIVE:
					            break;
					        }
					      }
					    };
					    android.support.v7.app.AlertDialog confirmDialog = new android.support.v7.app.AlertDialog.Builder(this).setMessage(getString(R.string.file_save_permission_request))
					        .setPositiveButton(android.R.string.ok, onClick).setNegativeButton(android.R.string.cancel, onClick).create();
					    confirmDialog.show();
					    return true;
					  } else {
					    // The literal 2 matches pendingAction and the case handled in
					    // onRequestPermissionsResult.
					    ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
					        2);
					    return true;
					  }
					} else {
					  // Permission is already held, so the wallpaper flow starts at once.
					  setPhotoAs(pendingItemId);
					  return true;
					}
				}
				itemHandled = true;
				break;
			default:
				return super.onContextItemSelected(item);
			}

		}
		
		if (itemHandled)
			return true;
		else
			return super.onContextItemSelected(item);
    	
    }
    
    /**
     * Position of the photo waiting on the storage permission; written in onContextItemSelected
     * and read once the result arrives.
     */
    private int pendingItemId;

    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Only request code 2 is handled. An empty or denied result is ignored without feedback, and
      // other codes go to the superclass.
      switch (requestCode) {
        case 2: {
          // If request is cancelled, the result arrays are empty.
          if (grantResults.length > 0
              && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setPhotoAs(pendingItemId);
          }
          return;
        }
        default:
          super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }
	
    
	/**
	 * Abstracts adapter implementations from the main activity, in this case holding image thumbnails to display
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		
		private final LayoutInflater mInflater;
		private ThumbnailLoader thumbnailLoader = null;
		Resources resources;
		String[] photoFiles;
		/**
		 * Thumbnail file names are read from this array, while setPhotoAs and shareImage read
		 * Gallery49792_photo_files at the same position.
		 */
		int arrayResId = R.array.Gallery49792_photo_index_files;

		private int thumbSize;
		private PhotoClickListener clickListener;

		public PhotoAdapter(Context context, int thumbSize, PhotoClickListener clickListener) {
			mInflater = LayoutInflater.from(context);
			// Uses the loader's shared instance, so all adapters share one thumbnail source.
			thumbnailLoader = ThumbnailLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(arrayResId);
			this.thumbSize = thumbSize;
			this.clickListener = clickListener;
		}

		/**
		 * Binds one square thumbnail view, sends taps to the listener and builds the long-press
		 * menu for the same adapter position.
		 */
		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private PhotoClickListener listener;

			public ThumbnailHolder(View v, int thumbSize, PhotoClickListener listener) {
				super(v);
				this.listener = listener;
				v.setOnClickListener(this);
				// The context menu is attached only when at least one action can be offered.
				if (canSetWallpaper || canShare) v.setOnCreateContextMenuListener(this);
				thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces a square thumbSize by thumbSize box, so grid cells match the width
					// computed in onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
				}
			}

			@Override
			public final void onClick(View v) {
				if (listener != null) {
					// The position may be -1 if the holder has no position when tapped; it is
					// passed on unchanged.
					int position = getAdapterPosition();
					listener.openPhotoDetail(position);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper || canShare) {
					// menu.add(groupId, itemId, order, title): the group selects the action and
					// the item id carries the position back to onContextItemSelected.
					if (canSetWallpaper) menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
					if (canShare) menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
		
		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}
		
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailHolder thumbholder = (ThumbnailHolder)holder;
			if (thumbholder != null) {
				if (thumbholder.thumbnail != null) {
					// Built with the same prefix as getPhotoPath, so a thumbnail and its full
					// photo resolve to the same asset folder.
					String imgPath = "Gallery49792" + File.separator + "gallery_410631_7644_49792" + File.separator + photoFiles[position];
					LoadCallback loaderCallback = new LoadCallback(thumbholder.thumbnail, imgPath);
					// The tag marks the path this view is waiting for; it is cleared below when a
					// drawable comes back at once.
					thumbholder.thumbnail.setTag(imgPath);
					
					// A non-null result is shown immediately; on null, the view is left to
					// loaderCallback, which holds the same view and path.
					BitmapDrawable newThumbnail = thumbnailLoader.load(imgPath, loaderCallback);
					if (newThumbnail != null) {
						thumbholder.thumbnail.setImageDrawable(newThumbnail);
						thumbholder.thumbnail.setTag(null);
					}
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated with the parent for layout params but not attached, since RecyclerView
            // attaches item views itself.
            View gridView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.index_grid_entry, viewGroup, false);
            return new ThumbnailHolder(gridView, thumbSize, clickListener);
            
		}
	}

	/**
	 * Set in onCreate from the display size; thumbWidth is the side of each square thumbnail and
	 * spanCount the number of grid columns.
	 */
	private int thumbWidth = 0;
	private int spanCount = 0;
	/**
	 * 0 selects a vertical list, 1 a grid; any other value falls back to the list.
	 */
	private int layoutStyle = 1;

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final boolean menuCreated = super.onCreateOptionsMenu(menu);

		return menuCreated;
	}

    /* reloads the content ad */
    @Override
    public void onDelayedAdLoad() {
		// Loads the content ad again into the same slot used by onCreate.
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    
	@Override
	protected boolean isDetailActivity() {
		return false;
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	protected void onStop() {
		super.onStop();


	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		// Labels this screen as the photo index in analytics.
		return "Photo Index";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery49792_activity_title);
	}

    @Override
    protected boolean isParentReachable() {
        // The parent screen counts as reachable only when the shared checker matches the
        // "material" theme.
        return parentChecker.matchesTheme(this, "material");
    }

    /**
     * One shared checker, used by isParentReachable.
     */
    private static MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a resource array, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

}
