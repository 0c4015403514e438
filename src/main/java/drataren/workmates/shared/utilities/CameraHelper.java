/*
 * Shows a choice dialog for adding photos or videos and turns the user's pick into an rx
 * Observable of CameraActionResult. A pick leads either to camera capture or to the document
 * picker. Each is guarded by a runtime permission check that may first show a rationale dialog,
 * then starts an activity and waits for its result through a callback registered on the
 * ActivityBase lifecycle. Picked or captured content is copied into the TEMP directory, with EXIF
 * rotation applied to images, and with duration, display size and a first-frame thumbnail read for
 * videos. addPhotos and loadImage turn these results into ImageFileInfo items.
 */
package drataren.workmates.shared.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.permission.PermissionManager;
import drataren.workmates.R;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.model.CameraActionResult;
import drataren.workmates.shared.model.ImageFileInfo;
import drataren.workmates.shared.model.SelectFileInfo;
import drataren.workmates.shared.utilities.Image.ImageHelper;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Action3;
import rx.functions.Func1;

public class CameraHelper {

	/**
	 * The click handler in _showPhotoPicker maps the tapped index to these positions, so
	 * reordering or renaming entries changes which action runs.
	 */
	private static final String[] SMALL_OPTION_ITEMS = new String[]{"Edit", "Remove", "Cancel"};
	private static final String[] OPTION_ITEMS       = new String[]{"Take Photo", "Choose from Library", "Cancel"};
	private static final String[] VIDEO_OPTION_ITEMS = new String[]{"Take Photo", "Take Video", "Choose Photo or Video", "Cancel"};
	private static final String[] FULL_OPTION_ITEMS  = new String[]{"Take Photo", "Choose from Library", "Edit", "Remove", "Cancel"};

	/**
	 * Picks both the option array and the branch of the click handler used for a tap.
	 */
	public enum OptionType {SMALL, NORMAL, FULL, NORMAL_VIDEO}

	/**
	 * Request codes each activity-result callback checks, so a callback ignores results meant for
	 * the other flow.
	 */
	private static final int REQUEST_CAMERA = 809;
	private static final int REQUEST_CHOOSE_PHOTO = 819;

	//================================================
	/// <summary>
	/// Show photo picker.
	/// </summary>
	//================================================
	public static Observable<CameraActionResult> showPhotoPicker(final ActivityBase activity) {
		return _showPhotoPicker(activity, OptionType.NORMAL, 1);
	}

	/**
	 * SMALL offers only Edit and Remove, which emit a result with an empty path and touch no
	 * files.
	 */
	public static Observable<CameraActionResult> showSmallPhotoPicker(final ActivityBase activity) {
		return _showPhotoPicker(activity, OptionType.SMALL, 1);
	}

	public static Observable<CameraActionResult> showFullPhotoPicker(final ActivityBase activity) {
		return _showPhotoPicker(activity, OptionType.FULL, 1);
	}

	/**
	 * maxItems limits only gallery picks, since a camera capture returns a single file.
	 */
	public static Observable<List<ImageFileInfo>> addPhotos(final ActivityBase activity, final int maxItems, final boolean allowVideo) {
		return _showPhotoPicker(activity, allowVideo ? OptionType.NORMAL_VIDEO : OptionType.NORMAL, maxItems)
			.map(new Func1<CameraActionResult, List<ImageFileInfo>>() {
				@Override
				public List<ImageFileInfo> call(CameraActionResult cameraActionResult) {
					List<ImageFileInfo> fileInfos = new ArrayList<>();
					if(cameraActionResult != null) {
						// Detailed fileInfos are preferred, and bare paths are the fallback,
						// giving items with only an id and a file. Files missing on disk are
						// dropped, so the list can be empty, and a null result (denied permission)
						// also maps to an empty list.
						if(CollectionHelper.isEmpty(cameraActionResult.fileInfos)) {
							if(!CollectionHelper.isEmpty(cameraActionResult.filePaths)) {
								for (String filePath : cameraActionResult.filePaths) {
									File file = new File(filePath);
									if(file.exists()) {
										ImageFileInfo info = new ImageFileInfo();
										info.id = StringHelper.createUniqueString();
										info.file = file;
										fileInfos.add(info);
									}
								}
							}
						} else {
							for (SelectFileInfo fileInfo : cameraActionResult.fileInfos) {
								File file = new File(fileInfo.path);
								if(file.exists()) {
									ImageFileInfo info = new ImageFileInfo();
									info.id = StringHelper.createUniqueString();
									// Duration comes from MediaMetadataRetriever in milliseconds,
									// so 12500 becomes 12.5 seconds; images carry 0.
									info.durationInSecond = fileInfo.videoDuration / 1000.0;
									info.videoScaleSize = fileInfo.videoScaleSize;
									info.extension = fileInfo.extension;
									info.thumbnail = fileInfo.thumbnail;
									info.hasScale = fileInfo.hasScale;
									info.file = file;
									fileInfos.add(info);
								}
							}
						}
					}
					return fileInfos;
				}
			});
	}

	/**
	 * Reads only the first path, so actionResult.filePaths must hold at least one entry.
	 */
	public static Observable<ImageFileInfo> loadImage(final CameraActionResult actionResult, final int maxWidth, final int maxHeight) {
		return Observable.create(new Observable.OnSubscribe<ImageFileInfo>() {
			@Override public void call(Subscriber<? super ImageFileInfo> subscriber) {
				String id = StringHelper.createUniqueString();
				// The re-encoded JPEG goes into a new TEMP file named by the same id later stored
				// on the result.
				File fileResize = FileHelper.createEmptyFile(FileHelper.Directory.TEMP, id);
				ImageFileInfo fileInfo = new ImageFileInfo();
				File oldFile = FileHelper.loadFileFromPath(actionResult.filePaths.get(0));
				try (OutputStream output = new FileOutputStream(fileResize)) {
					Bitmap resizeImage = ImageHelper.decodeFile(actionResult.filePaths.get(0), maxWidth, maxHeight);
					if (resizeImage != null) {
						resizeImage.compress(Bitmap.CompressFormat.JPEG, 100, output);
						output.flush();

						fileInfo.id = id;
						// A GIF keeps its original file instead of the JPEG re-encode, yet width,
						// height and size still come from the decoded bitmap, and size is the
						// bitmap's pixel byte count, not the file length.
						fileInfo.file = FileHelper.isGifFile(oldFile) ? oldFile : fileResize;
						fileInfo.size = resizeImage.getByteCount();
						fileInfo.height = resizeImage.getHeight();
						fileInfo.width = resizeImage.getWidth();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Emitted even when decoding returned null or threw, in which case fileInfo
				// carries only default values such as a null file.
				subscriber.onNext(fileInfo);
				subscriber.onCompleted();
			}
		});
	}

	private static Observable<CameraActionResult> _showPhotoPicker(final ActivityBase activity, final OptionType type, final int maxFiles) {
		final String[] options = type == OptionType.SMALL ? SMALL_OPTION_ITEMS : type == OptionType.FULL ? FULL_OPTION_ITEMS : type == OptionType.NORMAL_VIDEO ? VIDEO_OPTION_ITEMS : OPTION_ITEMS;
		return Observable.create(new Observable.OnSubscribe<CameraActionResult>() {
			@Override
			public void call(final Subscriber<? super CameraActionResult> subscriber) {

				// The dialog cannot be cancelled, so every exit passes through this handler, and
				// each branch either forwards a nested observable or completes the subscriber.
				new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogTheme))
					.setTitle(type == OptionType.NORMAL_VIDEO ? "Add Photo or Video" : "Add Photo")
					.setItems(options, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// SMALL: index 0 is Edit, 1 is Remove, and 2 (Cancel) only completes.
							if (type == OptionType.SMALL) {
								dialog.dismiss();
								if (which == 0) {
									subscriber.onNext(new CameraActionResult(CameraActionResult.CameraAction.Edit, ""));
								} else if (which == 1) {
									subscriber.onNext(new CameraActionResult(CameraActionResult.CameraAction.Remove, ""));
								}
								subscriber.onCompleted();
							} else if (type == OptionType.NORMAL_VIDEO) {
								Observable<CameraActionResult> observable = null;

								// Video picker: 0 captures a photo, 1 records video, 2 opens the
								// gallery with videos allowed, and 3 (Cancel) leaves observable
								// null.
								if (which == 0) observable = _takePhoto(activity, false);
								else if (which == 1) observable = _takePhoto(activity, true);
								else if (which == 2) observable = _selectPhoto(activity, maxFiles, true);

								dialog.dismiss();
								// Subscribing with the same subscriber sends the nested flow's
								// results and completion straight to the caller.
								if (observable != null)
									observable.subscribe(subscriber);
								else
									subscriber.onCompleted();
							} else if (type == OptionType.NORMAL || type == OptionType.FULL) {
								// NORMAL and FULL share Take Photo and Choose from Library at
								// indices 0 and 1.
								if (which < 2) {
									Observable<CameraActionResult> observable;

									if (which == 0) observable = _takePhoto(activity, false);
									else if (which == 1) observable = _selectPhoto(activity, maxFiles, false);
									else observable = null;

									dialog.dismiss();
									if (observable != null)
										observable.subscribe(subscriber);
									else
										subscriber.onCompleted();
								} else if (type == OptionType.FULL) {
									// FULL: index 2 is Edit, 3 is Remove, and 4 (Cancel) only
									// completes.
									dialog.dismiss();
									if (which == 2) {
										subscriber.onNext(new CameraActionResult(CameraActionResult.CameraAction.Edit, ""));
									} else if (which == 3) {
										subscriber.onNext(new CameraActionResult(CameraActionResult.CameraAction.Remove, ""));
									}
									subscriber.onCompleted();
								} else {
									// NORMAL index 2 is Cancel.
									dialog.dismiss();
									subscriber.onCompleted();
								}
							}
						}
					})
					.setCancelable(false).show();
			}

		});
	}

	/**
	 * If the camera permission is granted, capture runs at once. Otherwise a rationale dialog is
	 * shown first when the system asks for one, and its OK starts the request. allowRecordATV
	 * switches capture to video.
	 */
	private static Observable<CameraActionResult> _takePhoto(final ActivityBase activity, final boolean allowRecordATV) {
		return Observable.create(new Observable.OnSubscribe<CameraActionResult>() {
			@Override
			public void call(final Subscriber<? super CameraActionResult> subscriber) {
				if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
					// Should we show an explanation?
					if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
																			Manifest.permission.CAMERA)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
							new ContextThemeWrapper(activity, R.style.AlertDialogTheme));
						builder.setMessage("Access to your camera is required to take photos for posts, messaging and user account.");
						builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								_requestTakePhoto(activity, allowRecordATV, subscriber);
							}
						});
						builder.show();
					} else {
						_requestTakePhoto(activity, allowRecordATV, subscriber);
					}
				} else {
					_runTakePhoto(activity, allowRecordATV, subscriber);
				}
			}
		});
	}

	/**
	 * Same permission flow as _takePhoto, for READ_EXTERNAL_STORAGE before opening the picker.
	 */
	private static Observable<CameraActionResult> _selectPhoto(final ActivityBase activity, final int maxFiles, final boolean allowVideo) {
		return Observable.create(new Observable.OnSubscribe<CameraActionResult>() {
			@Override
			public void call(final Subscriber<? super CameraActionResult> subscriber) {
				if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
					// Should we show an explanation?
					if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
																			Manifest.permission.READ_EXTERNAL_STORAGE)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
							new ContextThemeWrapper(activity, R.style.AlertDialogTheme));
						builder.setMessage("Access to your photo library is required to attach photos to posts or to change profile image.");
						builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								_requestSelectPhoto(activity, maxFiles, allowVideo, subscriber);
							}
						});
						builder.show();
					} else {
						_requestSelectPhoto(activity, maxFiles, allowVideo, subscriber);
					}
				} else {
					_runSelectPhoto(activity, maxFiles, allowVideo, subscriber);
				}
			}
		});
	}

	private static void _requestSelectPhoto(final ActivityBase activity, final int maxFiles, final boolean allowVideo, final Subscriber<? super CameraActionResult> subscriber) {
		PermissionManager.runRequestPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
			@Override
			public void call(Boolean aBoolean) {
				if (!aBoolean) {
					// A denied permission emits null before completing, which addPhotos maps to an
					// empty list.
					subscriber.onNext(null);
					subscriber.onCompleted();
				} else {
					_runSelectPhoto(activity, maxFiles, allowVideo, subscriber);
				}
			}
		});
	}

	private static void _runSelectPhoto(final ActivityBase activity, final int maxFiles, final boolean allowVideo, final Subscriber<? super CameraActionResult> subscriber) {
		Action3<Integer, Integer, Intent> runOnActivityResult = new Action3<Integer, Integer, Intent>() {
			@Override
			public void call(Integer requestCode, Integer resultCode, Intent data) {
				// The callback removes itself first, so it handles exactly one result and later
				// results from other requests never reach this subscriber.
				activity.lifeCycle.removeOnActivityResult(this);

				// The result code is not checked here; a null intent, as on a cancelled picker, or
				// a maxFiles of 0 leads straight to completion with no item.
				if (data != null && requestCode == REQUEST_CHOOSE_PHOTO && maxFiles > 0) {
					List<String> filePath = new ArrayList<>();
					List<SelectFileInfo> fileInfos = new ArrayList<>();
					// A single pick arrives as getData, several picks as ClipData.
					if (data.getData() != null) {
						SelectFileInfo info = _getFilePath(activity, data.getData(), activity.getContentResolver());
						if (info != null && !StringHelper.isEmpty(info.path)) {
							filePath.add(info.path);
							fileInfos.add(info);
						}
					} else if (data.getClipData() != null) {
						// The limit counts items tried, not items copied: with maxFiles 2 and
						// three clip items, only the first two are read even if one of them fails
						// to copy.
						int maxItems = maxFiles;
						for (int i = 0; i < data.getClipData().getItemCount(); i++) {
							if(maxItems == 0) break;
							ClipData.Item item	= data.getClipData().getItemAt(i);
							SelectFileInfo info = _getFilePath(activity, item.getUri(), activity.getContentResolver());
							if (info != null && !StringHelper.isEmpty(info.path)) {
								filePath.add(info.path);
								fileInfos.add(info);
							}
							maxItems--;
						}
					}

					// When nothing was copied, the subscriber only completes.
					if(!CollectionHelper.isEmpty(fileInfos)) {
						subscriber.onNext(new CameraActionResult(CameraActionResult.CameraAction.Choose_File, filePath, fileInfos));
					}
				}
				subscriber.onCompleted();
			}
		};

		Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		i.setType("image/*");

		if(allowVideo) {
			String[] mimeTypes = {"image/*", "video/*"};
			i.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
		}

		// Registering before starting the activity ensures the result cannot arrive before a
		// listener exists.
		activity.lifeCycle.addOnActivityResult(runOnActivityResult);
		activity.startActivityForResult(i, REQUEST_CHOOSE_PHOTO);
	}

	private static void _requestTakePhoto(final ActivityBase activity, final boolean allowRecordATV, final Subscriber<? super CameraActionResult> subscriber) {
		PermissionManager.runRequestPermissions(activity, Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
			@Override
			public void call(Boolean aBoolean) {
				if (!aBoolean) {
					subscriber.onNext(null);
					subscriber.onCompleted();
				} else {
					_runTakePhoto(activity, allowRecordATV, subscriber);
				}
			}
		});
	}

	private static void _runTakePhoto(final ActivityBase activity, final boolean allowRecordATV, final Subscriber<? super CameraActionResult> subscriber) {
		// The capture file name comes from the current time to the second, inside the TEMP
		// directory.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String photoName = timeStamp + ".jpg";
		File photoFile = FileHelper.createEmptyFile(FileHelper.Directory.TEMP, photoName);
		// A FileProvider URI lets the external camera app write into the app's private file; the
		// grant flags and the ClipData set below pass that access to the receiver.
		final Uri tempPictureUri = FileProvider.getUriForFile(activity, String.format("%s.fileprovider", "com.example.app"), photoFile);

		String action = allowRecordATV ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE;
		Intent intent = new Intent(action);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPictureUri);
		intent.setClipData(ClipData.newRawUri(null, tempPictureUri));

		Action3<Integer, Integer, Intent> runOnActivityResult = new Action3<Integer, Integer, Intent>() {
			@Override
			public void call(Integer requestCode, Integer resultCode, Intent data) {
				activity.lifeCycle.removeOnActivityResult(this);
				// Unlike the picker, capture requires RESULT_OK, so a cancelled capture only
				// completes.
				if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
					List<String> filePath = new ArrayList<>();
					List<SelectFileInfo> fileInfos = new ArrayList<>();
					// The captured file is read back through the same URI and copied to a fresh
					// TEMP file, so the emitted path differs from photoFile.
					SelectFileInfo info = _getFilePath(activity, tempPictureUri, activity.getContentResolver());
					if(info != null) {
						fileInfos.add(info);
						filePath.add(info.path);
						subscriber.onNext(new CameraActionResult(CameraActionResult.CameraAction.Take_Photo, filePath, fileInfos));
					}
				}
				subscriber.onCompleted();
			}
		};
		activity.lifeCycle.addOnActivityResult(runOnActivityResult);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * Returns the path of a rotated copy when EXIF asks for 90, 180 or 270 degrees, and otherwise
	 * the original path; other orientation values leave the image untouched. A null is returned
	 * only for an empty path.
	 */
	private static String _processOrientation(String imagePath, FileHelper.Directory directory, String photoName) {
		if (StringHelper.isEmpty(imagePath)) return null;

		ExifInterface ei = null;
		try {
			ei = new ExifInterface(imagePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If EXIF cannot be read, the image is used as it is.
		if (ei == null) return imagePath;

		int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int rotationAngle = 0;


		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			rotationAngle = 90;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			rotationAngle = 180;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			rotationAngle = 270;
		}

		if (rotationAngle > 0) {
			// The image is decoded with 800 by 800 as its width and height limits before rotating,
			// so the rotated copy is a resized image.
			Bitmap oldBitmap = ImageHelper.decodeFile(imagePath, 800, 800);
			if (oldBitmap == null) return imagePath;

			try {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotationAngle);
				Bitmap rotatedBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);
				// The rotated bitmap is saved under photoName in the given directory, and both
				// bitmaps are recycled once the copy is written.
				FileHelper.saveImage(directory, photoName, rotatedBitmap);
				oldBitmap.recycle();
				if (rotatedBitmap != null) rotatedBitmap.recycle();

				// The returned path is built from the directory and photoName, matching where
				// saveImage was asked to write.
				return String.format("%s/%s", FileHelper.getDirectory(directory).getAbsolutePath(), photoName);
			} catch (Throwable ex) {
				// Any failure while rotating or saving falls back to the original path.
				ex.printStackTrace();
			}
		}

		return imagePath;
	}

	/**
	 * Probes the URI with MediaMetadataRetriever for video data, then copies the content into a
	 * uniquely named TEMP file. Non-video content, or a failed probe, leaves duration 0 and no
	 * thumbnail.
	 */
	private static SelectFileInfo _getFilePath(ActivityBase activity, @NonNull Uri tempUri, ContentResolver resolver) {
		SelectFileInfo fileInfo = new SelectFileInfo();
		String tempFile = StringHelper.createUniqueString();
		MediaMetadataRetriever metadataRetriever = null;
		long videoDuration = 0;
		Bitmap bitmap = null;

		int videoHeight = 0;
		int videoWidth = 0;
		try {
			metadataRetriever =  new MediaMetadataRetriever();
			metadataRetriever.setDataSource(activity, tempUri);
			String hasVideo = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
			boolean isVideoFile = StringHelper.equalsIgnoreCase(hasVideo,"yes");
			if(isVideoFile) {
				videoDuration = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

				videoWidth = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				videoHeight = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
				int rotation 	   = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
				// Width and height are swapped to describe the displayed frame, so 1920x1080 with
				// rotation 90 becomes 1080x1920.
				if(rotation == 90 || rotation == 270) {
					// Rotated video: swap width and height
					int width 		 = videoWidth;
					videoWidth 		 = videoHeight;
					videoHeight		 = width;
				}

				bitmap = metadataRetriever.getFrameAtTime();
			}
		} catch (Throwable ignored) {
		} finally {
			if(metadataRetriever != null) {
				try { metadataRetriever.release(); } catch (IOException ignored) { }
			}
		}

		fileInfo.videoDuration = videoDuration;
		// Content URIs get their extension from the resolver's MIME type; other URIs get it from
		// the path.
		if (tempUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			fileInfo.extension = mime.getExtensionFromMimeType(resolver.getType(tempUri));
		} else {
			fileInfo.extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(tempUri.getPath())).toString());
		}

		if(bitmap != null) {
			String thumbnailId = StringHelper.createUniqueString();
			// The first video frame is saved as a TEMP image and becomes the thumbnail; the scale
			// size is computed by ShareHelper from the swapped dimensions.
			FileHelper.saveImage(FileHelper.Directory.TEMP, thumbnailId, bitmap);
			fileInfo.videoScaleSize  = ShareHelper.getVideoScaleSize(640, videoWidth, videoHeight);
			fileInfo.thumbnail		 = _getFilePath(thumbnailId);
		}

		try {
			// If the copy fails, no file exists under tempFile, so the path lookup below returns
			// null.
			FileHelper.saveImage(FileHelper.Directory.TEMP, tempFile, resolver.openInputStream(tempUri), null );
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		fileInfo.path = _getFilePath(tempFile);

		return fileInfo;
	}

	/**
	 * Resolves a TEMP file id to an absolute path, or null when the file does not exist. GIFs are
	 * returned as they are, while other images go through orientation handling, which may return a
	 * rotated copy under a new unique name.
	 */
	private static String _getFilePath(String tempFileId) {
		File file = new File(FileHelper.getDirectory(FileHelper.Directory.TEMP), tempFileId);
		String filePath = file.exists() ? file.getAbsolutePath() : null;
		return filePath != null && !FileHelper.isGifFile(file) ? _processOrientation(filePath, FileHelper.Directory.TEMP, StringHelper.createUniqueString()) : filePath;
	}

}
