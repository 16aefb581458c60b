/*
 * A popup listing the settings of a Settings object in a RecyclerView. The adapter creates one row
 * per setting, bind chooses how that row shows it, and row taps go through ItemClickListener to
 * the adapter's SettingSelectListener, which a caller assigns after construction.
 */
package app.camera.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.cyroza.nightcam.R;

import java.util.List;


public final class SettingsMenu extends SettingsPopup<SettingsMenu.SettingViewHolder> {
  public SettingsMenu(Context context, float rotation, Settings settings) {
    super(context, rotation, new SettingsAdapter(settings.items));
  }

  public interface SettingSelectListener {
    void onSettingSelected(Setting setting);
  }

  public static final class SettingViewHolder extends RecyclerView.ViewHolder {
    private final Switch switchView;
    private final TextView nameView;
    private final TextView valueView;
    private final ImageButton colorButton;

    /**
     * The holder keeps all four views so bind can switch between them without new lookups.
     */
    public SettingViewHolder(View itemView) {
      super(itemView);
      this.nameView = itemView.findViewById(R.id.setting_name);
      this.valueView = itemView.findViewById(R.id.setting_value);
      this.switchView = itemView.findViewById(R.id.setting_switch);
      this.colorButton = itemView.findViewById(R.id.setting_color);
    }

    // toggles show a switch, colors a swatch button, everything else its formatted value
    public final Setting bind(Setting setting) {
      final boolean isSwitch;
      final boolean isColor;
      // Exact class comparison picks the toggle case; the value is cast to boolean and shown as
      // the switch's checked state.
      if (setting.getClass() == ToggleSetting.class) {
        switchView.setChecked((boolean) setting.getValue());
        isSwitch = true;
      } else {
        isSwitch = false;
      }
      if (setting.getClass() == ColorSetting.class) {
        // The swatch shows the background color behind a foreground-tinted icon.
        colorButton.getBackground().setTint(((ColorSetting) setting).backColor);
        colorButton.getDrawable().setTint(((ColorSetting) setting).foreColor);
        isColor = true;
      } else {
        isColor = false;
      }
      nameView.setText(setting.name);
      valueView.setText(setting.format(setting.getValue()));
      // The switch carries the name as its own text because nameView is hidden for toggles.
      switchView.setText(setting.name);
      // The name is hidden for toggles, and the value text is hidden for toggles
      // and colors.
      AppUtils.setVisible(nameView, !isSwitch);
      AppUtils.setVisible(valueView, !(isSwitch || isColor));
      AppUtils.setVisible(switchView, isSwitch);
      AppUtils.setVisible(colorButton, isColor);
      return setting;
    }
  }

  public static final class SettingsAdapter extends RecyclerView.Adapter {
    final List<Setting> settings;
    /**
     * Stays null until a caller assigns it; with no listener a row tap only rebinds settings that
     * keep the menu open.
     */
    public SettingSelectListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
      SettingViewHolder row = (SettingViewHolder) holder;
      Setting setting = settings.get(position);
      row.bind(setting);
      // Listeners are replaced on every bind because recycled rows can be rebound to a different
      // setting; each new listener captures the setting for this position.
      row.switchView.setOnClickListener(new SettingClickListener(0, this, setting));
      row.colorButton.setOnClickListener(new SettingClickListener(1, this, setting));
      row.itemView.setOnClickListener(new ItemClickListener(this, setting, row));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      // Inflating with the parent but without attaching gives the row the RecyclerView's layout
      // params; the RecyclerView attaches it itself.
      View view = inflater.inflate(R.layout.item_setting, parent, false);
      return new SettingViewHolder(view);
    }

    @Override
    public int getItemCount() {
      return settings.size();
    }

    public SettingsAdapter(List<? extends Setting> settings) {
      // The list is held as passed, so it is the same list as Settings.items.
      this.settings = (List<Setting>) settings;
    }
  }
}
