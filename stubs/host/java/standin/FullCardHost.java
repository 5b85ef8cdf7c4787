// Stand-in for the launcher that loads this card plug-in (not part of the app): the launcher's
// full-card screen. It shows a loaded card's full card, hands it each lifecycle call, and offers
// the launcher's menu for it: toggle, execute app and guide.
package standin;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.cysanix.cfw.FullCard;

public class FullCardHost extends Activity {
	public static final int MENU_TOGGLE = 1;
	public static final int MENU_EXECUTE_APP = 2;
	public static final int MENU_GUIDE = 3;

	private FullCard mFullCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			mFullCard = Launcher.load(this, getIntent().getStringExtra(Launcher.EXTRA_CARD_ID)).getFullCard();
		} catch (Exception e) {
			throw new IllegalArgumentException("card " + getIntent().getStringExtra(Launcher.EXTRA_CARD_ID), e);
		}
		mFullCard.onAttach(this);
		FrameLayout container = new FrameLayout(this);
		container.addView(mFullCard.onCreateView(LayoutInflater.from(this), container, savedInstanceState));
		setContentView(container);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mFullCard.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mFullCard.onResume();
	}

	@Override
	protected void onStop() {
		mFullCard.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mFullCard.onDestroyView();
		mFullCard.onDetach();
		mFullCard.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_TOGGLE, 0, "Toggle");
		menu.add(0, MENU_EXECUTE_APP, 1, "Open app");
		menu.add(0, MENU_GUIDE, 2, "Guide");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_TOGGLE:
			mFullCard.onToggle();
			return true;
		case MENU_EXECUTE_APP:
			mFullCard.onExecuteApp();
			return true;
		case MENU_GUIDE:
			mFullCard.onShowGuide();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
