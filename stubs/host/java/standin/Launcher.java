// Stand-in for the launcher that loads this card plug-in (not part of the app): a short example
// that plays the launcher's part. It loads a card from its card id ("package:class:name"), shows
// the card's square and rectangle mini cards, and opens the full card in FullCardHost when a mini
// card asks.
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.MiniCard;

import java.util.HashMap;
import java.util.Map;

public class Launcher extends Activity implements MiniCard.Callback, MiniCard.CardViewer {
	public static final String EXTRA_CARD_ID = "card_id";
	public static final int SQUARE = 1;
	public static final int RECTANGLE = 2;

	private static final Map<String, CardContext> sCards = new HashMap<String, CardContext>();

	private CardContext mCard;
	private final MiniCard[] mMiniCards = new MiniCard[2];
	private boolean mOn;

	/**
	 * The card with this id, loaded once per application: the class named in the id, built with
	 * (id, application context, meta info).
	 */
	public static CardContext load(Context context, String cardId) throws Exception {
		CardContext card = sCards.get(cardId);
		if (card == null || card.getContext() != context.getApplicationContext()) {
			Class<?> cls = Class.forName(cardId.split(":")[1]);
			card = (CardContext) cls.getConstructor(String.class, Context.class, HashMap.class)
					.newInstance(cardId, context.getApplicationContext(), new HashMap<String, Object>());
			sCards.put(cardId, card);
		}
		return card;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			mCard = load(this, getIntent().getStringExtra(EXTRA_CARD_ID));
		} catch (Exception e) {
			throw new IllegalArgumentException("card " + getIntent().getStringExtra(EXTRA_CARD_ID), e);
		}
		float dp = getResources().getDisplayMetrics().density;
		LinearLayout home = new LinearLayout(this);
		home.setOrientation(LinearLayout.VERTICAL);
		int[][] sizes = { { SQUARE, 160, 160 }, { RECTANGLE, 330, 160 } };
		for (int i = 0; i < sizes.length; i++) {
			FrameLayout slot = new FrameLayout(this);
			home.addView(slot, new LinearLayout.LayoutParams((int) (sizes[i][1] * dp), (int) (sizes[i][2] * dp)));
			MiniCard miniCard = mCard.getMiniCard(sizes[i][0]);
			miniCard.setHost(this, this);
			miniCard.onAttach(this);
			slot.addView(miniCard.onCreateView(LayoutInflater.from(this), slot, savedInstanceState));
			mMiniCards[i] = miniCard;
		}
		setContentView(home);
	}

	/** The mini card of this size (SQUARE or RECTANGLE) as shown. */
	public MiniCard miniCard(int size) {
		return mMiniCards[size - 1];
	}

	@Override
	protected void onResume() {
		super.onResume();
		mOn = true;
	}

	@Override
	protected void onPause() {
		mOn = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		for (MiniCard miniCard : mMiniCards) {
			miniCard.onDetach();
			miniCard.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean isOn() {
		return mOn;
	}

	@Override
	public void onShowFullCard(CardContext cardContext) {
		for (Map.Entry<String, CardContext> card : sCards.entrySet()) {
			if (card.getValue() == cardContext) {
				startActivity(new Intent(this, FullCardHost.class).putExtra(EXTRA_CARD_ID, card.getKey()));
			}
		}
	}
}
