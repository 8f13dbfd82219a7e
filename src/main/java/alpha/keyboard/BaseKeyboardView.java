package alpha.keyboard;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The keyboard view the app's keyboards build on: a KeyboardView that types into the edit text
 * held in inputConnection. Keys with output text insert it at the selection; the other listener
 * callbacks do nothing.
 */
public abstract class BaseKeyboardView extends KeyboardView
{
  public EditText inputConnection;

  public BaseKeyboardView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public void onText(CharSequence text)
  {
    if (this.inputConnection != null)
    {
      int start = Math.max(this.inputConnection.getSelectionStart(), 0);
      int end = Math.max(this.inputConnection.getSelectionEnd(), 0);
      this.inputConnection.getText().replace(Math.min(start, end), Math.max(start, end), text);
    }
  }

  public void onPress(int primaryCode) {}

  public void onRelease(int primaryCode) {}

  @Override
  public void swipeLeft() {}

  @Override
  public void swipeRight() {}

  @Override
  public void swipeDown() {}

  @Override
  public void swipeUp() {}
}
