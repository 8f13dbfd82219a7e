/*
 * Keyboard view that loads XML key layouts and turns key presses into key events on an input
 * connection. When the view sits in the hosting activity, certain labels are remapped, and if the
 * app language code is "es", Spanish layouts, labels and icons are swapped in too. loadKeys builds
 * a Keyboard whose per-key creation routes each label and icon resource through
 * resolveKeyLabelRes, so substitution happens while the layout is parsed. The view is its own
 * action listener, so onKey receives each press: one key code is swallowed, and another starts
 * speech recognition when an activity is present. Drawing and touch handling catch
 * OutOfMemoryError and log it rather than letting it propagate.
 */
package alpha.keyboard;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphapro.R;

public abstract class AlphaKeyboardView
  extends BaseKeyboardView
  implements KeyboardView.OnKeyboardActionListener
{
  public static int pendingKeyFlags = 0;
  public KeyIdLookup keyHelper;
  /**
   * Set only when the constructing context is the activity; it stays null otherwise, and onKey
   * then sends the speech key as an ordinary key event.
   */
  public WolframAlphaActivity alphaActivity;
  
  public AlphaKeyboardView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // On tablets, as reported by the isTablet boolean resource, the key preview popup is turned
    // off.
    if (WolframAlphaBaseApplication.sharedInstance.getResources().getBoolean(R.bool.isTablet)) {
      setPreviewEnabled(false);
    }
    if ((context instanceof WolframAlphaActivity)) {
      this.alphaActivity = ((WolframAlphaActivity)context);
    }
    // Registering itself as listener is what routes the base KeyboardView's key reports into onKey
    // below.
    setOnKeyboardActionListener(this);
  }
  
  /**
   * Returns resId unchanged unless context is the activity and a rule matches, so keyId must be
   * non-null in that case. Rules are tried down a single else-if chain, so a resId rule beats a
   * keyId rule. For example, with language "es", a call passing the go_key drawable and key
   * "0xFE011" gets the Spanish drawable, not the string.
   */
  public static int resolveKeyLabelRes(int resId, Context context, String keyId)
  {
    int i = resId;
    if ((context instanceof WolframAlphaActivity)) {
      // These two key ids are checked before the language test, so their labels change in every
      // language.
      if (keyId.equals("0xFE145"))
      {
        i = R.string.key_displayText_0xFE261;
      }
      else if (keyId.equals("0xFE146"))
      {
        i = R.string.key_displayText_0xFE262;
      }
      // Spanish layouts and labels replace the default ones
      else if (WolframAlphaBaseApplication.getLanguageCode(WolframAlphaBaseApplication.sharedInstance, WolframAlphaBaseApplication.sharedInstance.languageIndex).equals("es"))
      {
        // Only six layouts and two go-key drawables are matched by resource id; every other
        // Spanish rule matches on keyId.
        if (resId == R.xml.lowerkeyboard1) {
          i = R.xml.spanish_lowerkeyboard1;
        } else if (resId == R.xml.lowerkeyboard2) {
          i = R.xml.spanish_lowerkeyboard2;
        } else if (resId == R.xml.lowerkeyboard3) {
          i = R.xml.spanish_lowerkeyboard3;
        } else if (resId == R.xml.lowerkeyboard4) {
          i = R.xml.spanish_lowerkeyboard4;
        } else if (resId == R.xml.lowerkeyboard5) {
          i = R.xml.spanish_lowerkeyboard5;
        } else if (resId == R.xml.upperkeyboard3) {
          i = R.xml.spanish_upperkeyboard3;
        } else if (resId == R.drawable.go_key_vector_drawable) {
          i = R.drawable.go_key_spanish_vector_drawable;
        } else if (resId == R.drawable.go_touched_key_vector_drawable) {
          i = R.drawable.go_touched_key_spanish_vector_drawable;
        } else if (keyId.equals("0xFE011")) {
          i = R.string.key_displayText_0xFE267;
        } else if (keyId.equals("0xFE003")) {
          i = R.string.key_displayText_0xFE269;
        } else if (keyId.equals("0xFE008")) {
          i = R.string.key_displayText_0xFE270;
        } else if (keyId.equals("0xFE009")) {
          i = R.string.key_displayText_0xFE271;
        } else if (keyId.equals("0xFE007")) {
          i = R.string.key_displayText_0xFE273;
        } else if (keyId.equals("0xFE041")) {
          i = R.string.key_displayText_0xFE275;
        } else if (keyId.equals("0xFE033")) {
          i = R.string.key_displayText_0xFE277;
        } else if (keyId.equals("0xFE037")) {
          i = R.string.key_displayText_0xFE281;
        } else if (keyId.equals("0xFE038")) {
          i = R.string.key_displayText_0xFE278;
        } else if (keyId.equals("0xFE039")) {
          i = R.string.key_displayText_0xFE279;
        } else if (keyId.equals("0xFE063")) {
          i = R.string.key_displayText_0xFE277;
        } else if (keyId.equals("0xFE067")) {
          i = R.string.key_displayText_0xFE281;
        } else if (keyId.equals("0xFE068")) {
          i = R.string.key_displayText_0xFE278;
        } else if (keyId.equals("0xFE069")) {
          i = R.string.key_displayText_0xFE279;
        } else if (keyId.equals("0xFE071")) {
          i = R.string.key_displayText_0xFE275;
        } else if (keyId.equals("0xFE124")) {
          i = R.string.key_displayText_0xFE265;
        } else if (keyId.equals("0xFE125")) {
          i = R.string.key_displayText_0xFE266;
        }
      }
    }
    return i;
  }
  
  /**
   * Shows the key layout layoutRes, each layout, key label and key icon passed through
   * resolveKeyLabelRes first.
   */
  public final void loadKeys(int layoutRes)
  {
    final Context context = getContext();
    // The layout id itself passes through the resolver with an empty key id, so under "es" a
    // lowerkeyboard layout is replaced by its Spanish counterpart before any key is parsed.
    setKeyboard(new Keyboard(context, resolveKeyLabelRes(layoutRes, context, ""))
    {
      @Override
      protected Keyboard.Key createKeyFromXml(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser)
      {
        Keyboard.Key key = super.createKeyFromXml(res, parent, x, y, parser);
        // The first code is turned into the key-id string form that resolveKeyLabelRes compares
        // against.
        String keyId = KeyIdLookup.keyId(key.codes[0]);
        // The raw resource id of android:keyLabel is read from the parser because the resolver
        // works on ids. A value of 0 means a literal or absent label, and the label super set is
        // kept.
        int labelRes = parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "keyLabel", 0);
        if (labelRes != 0) {
          key.label = res.getText(resolveKeyLabelRes(labelRes, context, keyId));
        }
        int iconRes = parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "keyIcon", 0);
        if (iconRes != 0) {
          // Icons follow the same path, so the two go-key drawables get their Spanish versions
          // here.
          key.icon = context.getDrawable(resolveKeyLabelRes(iconRes, context, keyId));
        }
        return key;
      }
    });
  }
  
  @Override
  public void onKey(int primaryCode, int[] keyCodes)
  {
    // This key code is dropped entirely, and no key event is sent.
    if (KeyIdLookup.keyId(primaryCode).equals("0xFE170")) {
      return;
    }
    // With an activity present, this code launches free-form speech recognition through the
    // activity's speechLauncher and sends no key event; any exception from the launch is
    // swallowed.
    if (KeyIdLookup.keyId(primaryCode).equals("0xFE029"))
    {
      WolframAlphaActivity activity = this.alphaActivity;
      if (activity != null)
      {
        getId();
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        try
        {
          activity.speechLauncher.launch(intent);
        }
        catch (Exception e) {}
        return;
      }
    }
    // Any other code, or the speech code without an activity, is sent as a down (action 0) then up
    // (action 1) KeyEvent pair on the inputConnection inherited from BaseKeyboardView.
    this.inputConnection.dispatchKeyEvent(new KeyEvent(0, primaryCode));
    this.inputConnection.dispatchKeyEvent(new KeyEvent(1, primaryCode));
  }
  
  @Override
  public final void onDraw(Canvas canvas)
  {
    try
    {
      // An OutOfMemoryError while drawing is logged, and that frame is skipped instead of the app
      // crashing.
      super.onDraw(canvas);
      return;
    }
    catch (OutOfMemoryError e)
    {
      Log.e("AnswerApp", String.format("Out of Memory Error while building KeyboardView %s", new Object[] { e }));
    }
  }
  
  @Override
  public final boolean onTouchEvent(MotionEvent event)
  {
    try
    {
      // True is returned even after a failure, so the view keeps consuming the touch sequence; the
      // base class result is discarded.
      super.onTouchEvent(event);
      return true;
    }
    catch (OutOfMemoryError e)
    {
      Log.e("AnswerApp", String.format("Out of Memory Error while handling Keyboard touch event %s", new Object[] { e }));
      return true;
    }
  }
}
