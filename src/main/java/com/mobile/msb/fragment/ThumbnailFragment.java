/*
 * Shows the pages of the current scan as a drag-sortable thumbnail list, backed by the static
 * MSBPluginActivity.imageList and selection map. On creation it appends any newly scanned image
 * from the arguments, replaces the action bar with Cancel, Scan and Delete buttons and an editable
 * title, and wires drag and remove helpers. Add clears the session's per-page data and finishes
 * with RESTART. Scan, Cancel and Back all validate the document name, prune or tidy the image
 * files, reset the session and finish with STOP_PLUGIN.
 */
package com.mobile.msb.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.mobile.msb.R;
import com.mobile.msb.activity.MSBPluginActivity;
import com.mobile.msb.asynctask.DeleteImageTask;
import com.mobile.msb.bean.ImageMetaData;
import com.mobile.msb.bean.ScanSession;
import com.mobile.msb.config.ScanSettings;
import com.mobile.msb.interfaces.ThumbnailEventListener;
import com.mobile.msb.list.adapter.ImageListAdapter;
import com.mobile.msb.util.MSBAlertUtils;
import com.msb.mobile.ext.drag.DragSortListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

public class ThumbnailFragment extends BackHandlingFragment {
  private View rootView;
  private Button addButton, scanButton, deleteButton, cancelButton;
  /**
   * Package-visible, like imageAdapter, so the drop, remove and scroll helpers can reach the list
   * through their owner reference.
   */
  DragSortListView listView;
  private ThumbnailEventListener callback;
  /**
   * Built over the shared MSBPluginActivity.imageList in onCreateView, and set to null once Scan
   * is accepted.
   */
  ImageListAdapter imageAdapter;
  EditText titleText;
  /**
   * The ScanSession singleton. A new page takes its crop points, rotation, reset and final URIs
   * from it, and they are cleared before this screen finishes.
   */
  ScanSession currentDocument;

  private DragSortListView.DropListener dropListener = new ImageDropListener(
      this);

  private DragSortListView.RemoveListener removeListener = new ImageRemoveListener(
      this);

  /**
   * Builds the page record from the current scan settings plus the session's URIs, rotation and
   * points, and appends it as the last page. The shared list must already exist.
   */
  private void addImage(ScanSettings settings, Uri uri) {
    ImageMetaData imgData = new ImageMetaData(settings.getPageSize(), uri,
        currentDocument.getResetUri(), currentDocument.getFinalImageUri(), settings.getOrientation(),
        settings.getColorMode(), currentDocument.getRotation(), currentDocument.getPoints());
    MSBPluginActivity.imageList.add(imgData);
  }

  /**
   * Shows a modal message whose only button is OK. Touches outside don't cancel it, so the user
   * must press OK.
   */
  private void showMessage(String message) {
    DismissListener dismissListener = new DismissListener(this);
    AlertDialog alert = new AlertDialog.Builder(this.getActivity())
        .setMessage(message)
        .setPositiveButton("OK", dismissListener).show();
    Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
    if (okButton != null) {
      okButton.setBackgroundColor(getResources().getColor(
          R.color.alertPosButton));
    }
    alert.setCanceledOnTouchOutside(false);
  }

  /**
   * Creates deleteButton and titleText, which the adapter receives later, so this must run before
   * the adapter is built.
   */
  private void setupActionBar() {
    ActionBar actionBar = getActivity().getActionBar();
    getActivity().getActionBar().setIcon(null);
    getActivity().getActionBar()
        .setDisplayShowHomeEnabled(false);
    actionBar.setDisplayShowTitleEnabled(false);

    View customActionBar = LayoutInflater.from(this.getActivity())
        .inflate(R.layout.thumbnail_custom_actionbar, null);
    actionBar.setCustomView(customActionBar);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    this.cancelButton = customActionBar
        .findViewById(R.id.cancelButton);
    cancelButton.setOnClickListener(new CancelClickListener());
    this.scanButton = customActionBar
        .findViewById(R.id.scanButton);
    scanButton.setOnClickListener(new DoneClickListener());
    deleteButton = customActionBar
        .findViewById(R.id.deleteButton);
    deleteButton.setOnClickListener(new DeleteClickListener());
    titleText = customActionBar.findViewById(R.id.title_text);
    titleText.setSelected(true);
    // Falls back to the singleton in case currentDocument is not set yet.
    if (currentDocument == null) {
      currentDocument = ScanSession.getInstance();
    }
    titleText.setText(currentDocument.getDocumentName());

    // The watcher is added after setText, so the initial name does not fire it.
    titleText.addTextChangedListener(new TitleTextWatcher(this));
    // Selections live in the static map and outlast this fragment. When any remain, the delete
    // button is shown and the title is restyled to white medium text.
    if (MSBPluginActivity.selectedImageIds.size() > 0) {
      deleteButton.setVisibility(View.VISIBLE);
      titleText.setTextAppearance(getActivity(),
          android.R.style.TextAppearance_Medium);
      titleText.setTextColor(Color.WHITE);
    }
  }

  /**
   * Returns the URI stored under "scannedResult" in the arguments, or null when there is none. The
   * arguments bundle itself must be present.
   */
  private Uri getScannedResultUri() {
    Uri scannedImgUri = null;
    if (getArguments().getParcelable("scannedResult") != null) {
      scannedImgUri = getArguments().getParcelable("scannedResult");
    }
    return scannedImgUri;
  }

  /**
   * Back acts like the Scan button: it validates and saves, then finishes. If validation fails, a
   * message is shown and the screen stays. Returning true consumes the event.
   */
  @Override
  public boolean onBackPressed() {
    // Saving data
    this.scanButton.performClick();
    return true;
  }

  public DragSortListView getListView() {
    return listView;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // This makes sure that the container activity has implemented
    // the callback interface. If not, it throws an exception
    if (!(activity instanceof ThumbnailEventListener)) {
      MSBAlertUtils alert = new MSBAlertUtils(getActivity(),null,null,getResources());
      alert.showWarning("Error occured.Please try again");
    }
    callback = (ThumbnailEventListener) activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    try {
      rootView = inflater.inflate(R.layout.image_list, null);
      addButton = rootView.findViewById(R.id.addButton);
      addButton.setOnClickListener(new AddImageClickListener());
      listView = rootView.findViewById(R.id.list);
      currentDocument = ScanSession.getInstance();
      ScanSettings settings = ScanSettings.getInstance();
      // A freshly scanned image becomes the last page, and the shared list is created first if
      // none exists yet.
      Uri scannedImage = getScannedResultUri();
      if (scannedImage != null) {
        if (MSBPluginActivity.imageList != null) {
          addImage(settings, scannedImage);
        } else {
          MSBPluginActivity.imageList = new ArrayList<ImageMetaData>();
          addImage(settings, scannedImage);
        }
      }
      // The selection map is keyed by list position and kept in a static field, so it is only
      // created when absent.
      if (MSBPluginActivity.selectedImageIds == null) {
        MSBPluginActivity.selectedImageIds = new SparseBooleanArray();
      }
      setupActionBar();
      // Custom adapter used here so that actionbar can be reflected.
      imageAdapter = new ImageListAdapter(getActivity(),
          R.layout.list_item_layout,
          (ArrayList<ImageMetaData>) MSBPluginActivity.imageList,
          getResources(), deleteButton, titleText);
      listView.setAdapter(imageAdapter);
      listView.setDropListener(dropListener);
      listView.setRemoveListener(removeListener);
      listView.setBackgroundColor(getResources().getColor(
          R.color.background_color));
      // Posted so the scroll runs after the list has taken its new adapter and laid out its rows.
      listView.post(new ScrollToLastRunnable(this));

    } catch (Exception e) {
      // Any failure during setup is only logged, and the root view is still returned.
      Log.e("ThumbnailFragment : ", e.getStackTrace().toString());
    }

    return rootView;
  }

  private class AddImageClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      // Resets the session's per-page data so the next capture starts fresh. It then returns
      // RESULT_OK with RESTART and a null URI and finishes, leaving the shared image list
      // unchanged.
      if (currentDocument == null) {
        currentDocument = ScanSession.getInstance();
      }
      Intent intent = new Intent();
      intent.putExtra("URI", (Uri) null);
      intent.putExtra("RESTART", true);
      currentDocument.setPoints(null);
      currentDocument.setOriginalUri(null);
      currentDocument.setResetUri(null);
      currentDocument.setFinalImageUri(null);
      currentDocument.setRotation(0);

      ThumbnailFragment.this.getActivity().setResult(Activity.RESULT_OK,
          intent);
      System.gc();
      ThumbnailFragment.this.getActivity().finish();
    }
  }

  private class CancelClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onBackPressed();
    }
  }

  private class DoneClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      // The name is checked only when pages exist. With an empty list the screen finishes without
      // validation.
      if (!MSBPluginActivity.imageList.isEmpty()) {
        // Validate name
        String regexStr = ".*["
            + Pattern.quote("#%*?;:<>/\"|") + "].*";
        // A null or empty name is refused, since the saved document needs a name.
        if (currentDocument.getDocumentName() == null
            || "".equals(currentDocument.getDocumentName())) {
        	showMessage("Please enter document name.");
          return;
        } else if (currentDocument.getDocumentName().matches(regexStr)) {
        	showMessage("Document name can't have any character out of [#%*?;:<>/|\\\"]");
          return;
        }
      }

      ThumbnailFragment.this.imageAdapter = null;
      // Prunes or tidies the shared image list before the result is returned.
      processImages();
      Intent intent = new Intent();
      intent.putExtra("STOP_PLUGIN", true);
      // Falls back to the singleton in case currentDocument is not set yet.
      if (currentDocument == null) {
        currentDocument = ScanSession.getInstance();
      }
      currentDocument.setPoints(null);
      currentDocument.setResetUri(null);
      currentDocument.setOriginalUri(null);
      currentDocument.setFinalImageUri(null);
      currentDocument.setRotation(0);
      // Removes CAMERA_FLAG from the activity's private preferences. commit writes it at once,
      // before finish.
      SharedPreferences sPref = ThumbnailFragment.this.getActivity()
          .getPreferences(Activity.MODE_PRIVATE);
      SharedPreferences.Editor editor = sPref.edit();
      editor.remove("CAMERA_FLAG");
      editor.commit();
      ThumbnailFragment.this.getActivity().setResult(Activity.RESULT_OK,
          intent);
      // Cleared so the next visit starts with no page selected.
      MSBPluginActivity.selectedImageIds.clear();
      System.gc();
      ThumbnailFragment.this.getActivity().finish();
    }

    /**
     * Makes one pass over the shared list. When any selection exists, each unselected page has its
     * final, scanned and reset files deleted and is removed, while selected pages stay unchanged.
     * With no selection, every page keeps an image as its final URI, its reset file is deleted,
     * and its scanned file is deleted only when it differs from the final one.
     */
    private void processImages() {
      Iterator<ImageMetaData> actualItr = MSBPluginActivity.imageList
          .iterator();
      while (actualItr.hasNext()) {
        ImageMetaData imgMetaData = actualItr.next();
        // The map size decides whether pruning happens, but which pages survive depends on each
        // page's own isSelected flag.
        if (MSBPluginActivity.selectedImageIds.size() > 0) {
          if (!imgMetaData.isSelected()) {
            if (imgMetaData.getFinalImageUri() != null) {
              new DeleteImageTask(getActivity(),
                  imgMetaData.getFinalImageUri(), false).execute();
            }
            if (imgMetaData.getScannedImageUri() != null) {
              new DeleteImageTask(getActivity(),
                  imgMetaData.getScannedImageUri(), false).execute();
            }
            if (imgMetaData.getResetImageUri() != null) {
              new DeleteImageTask(getActivity(),
                  imgMetaData.getResetImageUri(), false).execute();
            }
            // Removing through the iterator is what lets pages leave the list during the loop.
            actualItr.remove();
          }
        } else if (imgMetaData.getFinalImageUri() != null) {
          // Example: the final URI is an edited file and the scanned URI is the raw capture. The
          // raw capture and the reset file are deleted, and the edited file stays final.
          if (!imgMetaData.getFinalImageUri().equals(
              imgMetaData.getScannedImageUri())) {
            new DeleteImageTask(getActivity(),
                imgMetaData.getScannedImageUri(), false).execute();
            new DeleteImageTask(getActivity(),
                imgMetaData.getResetImageUri(), false).execute();
          } else {
            // The final URI already equals the scanned one, so only the reset file is deleted.
            imgMetaData.setFinalImageUri(imgMetaData
                .getScannedImageUri());
            new DeleteImageTask(getActivity(),
                imgMetaData.getResetImageUri(), false).execute();
          }
        } else {
          // The page was never edited, so the scanned image becomes the final one and only the
          // reset file is deleted.
          imgMetaData.setFinalImageUri(imgMetaData
              .getScannedImageUri());
          new DeleteImageTask(getActivity(),
              imgMetaData.getResetImageUri(), false).execute();
        }
      }
    }

  }

  private class DeleteClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      int counter = 0;
      // Sparse array keys are list positions in ascending order, so walking from the last index
      // removes the highest positions first and lower positions still point to the same pages.
      // Example: with pages 1 and 3 selected, 3 is removed, then 1. Going upward instead, removing
      // 1 would shift page 3 to position 2.
      for (counter = MSBPluginActivity.selectedImageIds.size() - 1; counter >= 0; counter--) {

        // Entries whose value is false are skipped, and only true ones are removed.
        if (MSBPluginActivity.selectedImageIds.valueAt(counter)) {
          removeListener.remove(MSBPluginActivity.selectedImageIds.keyAt(counter));
        }
      }
      // Cleared after the loop, because the removed positions no longer map to the same pages.
      MSBPluginActivity.selectedImageIds.clear();
    }

  }
}
