/*
 * Drives the ambient light screen. onCreate wires the controls and asks for the state with
 * get_info. Each user action sends one command through send. onJGKongEventGet runs on the main
 * thread and copies a reply into the switch, mode, effect, colour preview and state text. mode and
 * effect are indexes into MODES and EFFECTS, changed both by the dialogs and by replies.
 * applyingState silences the switch listener while a reply is applied; the other controls need no
 * guard because their setters trigger no send.
 */
package com.solreren.funcontrol.activity.ambientlight;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solreren.config.JGStringConfig;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.PluginBridging;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.ambientlight.colorpick.view.HueColorWheelView;
import com.solreren.funcontrol.activity.ambientlight.dialog.ColorControlDialog;
import com.solreren.funcontrol.activity.ambientlight.dialog.bean.ColorItemData;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ambient light of the connected projector: on/off, hue, mode and effect. Every change goes to the
 * device as {"cmd","param"} on the ambient_light channel; the device answers with its state
 * {switch, mode, effect, color}, which the screen then shows.
 */
public class AmbientLightActivity extends BaseActivity {
    /**
     * The index of each entry is the value sent to and read from the device, so order matters:
     * mode 2 shows the third string.
     */
    private static final int[] MODES = {R.string.ambient_mode_follow, R.string.ambient_mode_solid, R.string.ambient_mode_breathing};
    private static final int[] EFFECTS = {R.string.ambient_effect_flowing, R.string.ambient_effect_rhythm, R.string.ambient_effect_rainbow};

    private CompoundButton switchView;
    private HueColorWheelView hueWheel;
    private View colorPreview;
    private TextView modeValue;
    private TextView effectValue;
    private TextView stateText;
    private int mode = 0;
    private int effect = 0;
    /** Set while the screen applies the device's state, so that no command is echoed back. */
    private boolean applyingState = false;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ambient_light);
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        // The check avoids a second register, which EventBus rejects for the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        findViewById(R.id.back_layout).setOnClickListener(v -> finish());
        switchView = findViewById(R.id.ambient_switch);
        hueWheel = findViewById(R.id.hue_wheel);
        colorPreview = findViewById(R.id.color_preview);
        modeValue = findViewById(R.id.mode_value);
        effectValue = findViewById(R.id.effect_value);
        stateText = findViewById(R.id.ambient_state);
        // Shows index 0 until the device's reply arrives.
        modeValue.setText(MODES[mode]);
        effectValue.setText(EFFECTS[effect]);

        switchView.setOnCheckedChangeListener((button, checked) -> {
            if (!applyingState) {
                // Switch state travels as "1" or "0" text.
                send("switch", checked ? "1" : "0");
            }
        });
        // The wheel keeps the angle itself; the colour is sent once the finger is lifted.
        hueWheel.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int angle = hueWheel.getSelectedColorAngle();
                showColor(angle);
                send("color", String.valueOf(angle));
            }
            // Returning false keeps the event flowing to the wheel's own touch handling, which
            // moves the selection.
            return false;
        });
        findViewById(R.id.mode_layout).setOnClickListener(v -> showModeDialog());
        findViewById(R.id.effect_layout).setOnClickListener(v -> showEffectDialog());

        // An empty-param get_info asks for the current state, and its reply fills the screen.
        send("get_info", "");
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void showModeDialog() {
        ColorControlDialog dialog = new ColorControlDialog(this);
        dialog.setData(getString(R.string.ambient_mode), items(MODES, mode));
        dialog.setSelectCallback(position -> {
            // The choice is shown before any reply; a later reply with a valid mode overwrites it.
            mode = position;
            modeValue.setText(MODES[position]);
            send("mode", String.valueOf(position));
            dialog.dismiss();
        });
        dialog.show();
    }

    private void showEffectDialog() {
        ColorControlDialog dialog = new ColorControlDialog(this);
        dialog.setLottieData(getString(R.string.ambient_effect), items(EFFECTS, effect));
        dialog.setSelectCallback(position -> {
            effect = position;
            effectValue.setText(EFFECTS[position]);
            send("effect", String.valueOf(position));
            dialog.dismiss();
        });
        dialog.show();
    }

    private List<ColorItemData> items(int[] titles, int selected) {
        List<ColorItemData> list = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            // Only the last row hides its divider: with three titles, rows 0 and 1 show it and row
            // 2 does not.
            list.add(new ColorItemData(getString(titles[i]), i == selected, i == titles.length - 1));
        }
        return list;
    }

    private void showColor(int angle) {
        // The angle is the HSV hue at full saturation and value, so 0 gives red, 120 green and 240
        // blue.
        colorPreview.setBackgroundColor(Color.HSVToColor(new float[]{angle, 1f, 1f}));
    }

    /**
     * Both fields are strings even for numbers, so choosing mode 2 sends
     * {"cmd":"mode","param":"2"}. A JSONException only prints and nothing is sent.
     */
    private void send(String cmd, String param) {
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", cmd);
            json.put("param", param);
            PluginBridging.getInstance().sendAmbientLightInfor(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData event) {
        // Every JGKongData subscriber receives every event, so other names, or this name with a
        // non-string payload, are dropped here.
        if (!JGStringConfig.MSG_AMBIENT_LIGHT_MSG.equals(event.getEventName()) || !(event.getData() instanceof String)) {
            return;
        }
        try {
            // A reply that is not valid JSON throws here and changes nothing on screen.
            JSONObject state = new JSONObject((String) event.getData());
            // setChecked runs the checked listener synchronously when the state changes, which
            // would otherwise send the reply back as a switch command.
            applyingState = true;
            // A missing switch key defaults to the current state, so the switch stays as it is.
            switchView.setChecked(state.optInt("switch", switchView.isChecked() ? 1 : 0) == 1);
            applyingState = false;
            int newMode = state.optInt("mode", mode);
            // Out-of-range values are ignored to keep the array indexes valid; mode 5, for
            // example, leaves the previous mode shown.
            if (newMode >= 0 && newMode < MODES.length) {
                mode = newMode;
                modeValue.setText(MODES[mode]);
            }
            int newEffect = state.optInt("effect", effect);
            if (newEffect >= 0 && newEffect < EFFECTS.length) {
                effect = newEffect;
                effectValue.setText(EFFECTS[effect]);
            }
            // Without a color key the preview keeps its last colour; a non-numeric value gives
            // optInt's 0.
            if (state.has("color")) {
                showColor(state.optInt("color"));
            }
            // Read from the switch after the update, so the text matches either the reply or the
            // unchanged switch.
            stateText.setText(switchView.isChecked() ? R.string.ambient_light_on : R.string.ambient_light_off);
        } catch (JSONException e) {
            applyingState = false;
            e.printStackTrace();
        }
    }
}
