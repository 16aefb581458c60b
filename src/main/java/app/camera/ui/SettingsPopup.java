/*
 * A PopupWindow whose content is a vertical RecyclerView with dividers, driven by the given
 * adapter and rotated by the given angle; showAt then shows it below an anchor. SettingsMenu
 * builds on it.
 */
package app.camera.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyroza.nightcam.R;

public class SettingsPopup<VH extends RecyclerView.ViewHolder> extends PopupWindow {
  public final RecyclerView recyclerView;
  public final RecyclerView.Adapter<VH> adapter;

  public SettingsPopup(Context context,
                float rotation,
                RecyclerView.Adapter<VH> adapter) {
    super(context);
    this.adapter = adapter;
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.menu_settings, null);

    RecyclerView recycler = view.findViewById(R.id.settings_recycler);
    this.recyclerView = recycler;
    // Only the list is rotated, not the popup window, so the popup is still positioned by the
    // anchor.
    recycler.setRotation(rotation);
    recycler.setHasFixedSize(true);
    recycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
    DividerItemDecoration divider = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
    recycler.addItemDecoration(divider);
    recycler.setAdapter(this.adapter);
    setContentView(view);
    setBackgroundDrawable(null);
  }

  public final void showAt(View anchor) {
    // Size, touch and focus flags are set before showAsDropDown so they apply to this showing;
    // focusable with outside touch lets a tap outside close the popup.
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    setOutsideTouchable(true);
    setFocusable(true);
    showAsDropDown(anchor);
  }
}
