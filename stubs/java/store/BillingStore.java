/*
 * A purchase flows through purchaseScreen, then the activity starting that intent, then answer on
 * the same intent. answer spends one paid mark and records a receipt keyed by sku, so a sku is
 * owned at most once until consume finds its token. Marks are a set, so marking a sku twice pays
 * once. orders is not reset, so tokens keep rising across reset(). purchaseScreen is the only call
 * that is not synchronized, as it touches no shared state.
 */
package store;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Stand-in for the app store's billing service (the store app on the device and its purchase
// screen), which is not part of this project. It keeps a catalogue and the purchases owned on this
// device, and answers unpaid: its purchase screen answers canceled unless a caller marked the sku
// paid. BillingHelper makes the service's calls; tests and LaunchGame fill the catalogue, mark skus
// paid and give the screen's answer. Its state is static, as the store outlives the game.
public final class BillingStore {
	public static final int OK = 0;
	public static final int CANCELED = 1;
	public static final int ERROR = 6;
	public static final int ALREADY_OWNED = 7;
	public static final int NOT_OWNED = 8;

	// The purchase screen's action and the extras of the screen and of its answer.
	public static final String SCREEN = "store.action.PURCHASE";
	public static final String EXTRA_RESPONSE = "store.response";
	public static final String EXTRA_SKU = "store.sku";
	public static final String EXTRA_PAYLOAD = "store.payload";
	public static final String EXTRA_TOKEN = "store.token";

	// A product of the catalogue.
	public static final class Product {
		public final String sku;
		public final String title;
		public final String description;
		public final String price;

		Product(String sku, String title, String description, String price) {
			this.sku = sku;
			this.title = title;
			this.description = description;
			this.price = price;
		}
	}

	// A purchase owned on this device, with the developer payload it was bought with.
	public static final class Receipt {
		public final String sku;
		public final String payload;
		public final String token;

		Receipt(String sku, String payload, String token) {
			this.sku = sku;
			this.payload = payload;
			this.token = token;
		}
	}

	// What the purchase screen hands back to the activity that started it.
	public static final class Answer {
		public final int resultCode;
		public final Intent data;

		Answer(int resultCode, Intent data) {
			this.resultCode = resultCode;
			this.data = data;
		}
	}

	private static final Map<String,Product> catalogue = new LinkedHashMap<String,Product>();
	private static final Map<String,Receipt> owned = new LinkedHashMap<String,Receipt>();
	private static final Set<String> paid = new HashSet<String>();
	private static int orders;

	private BillingStore() {
	}

	// The service's calls.

	public static synchronized int isBillingSupported() {
		return OK;
	}

	// The catalogue's products among skus, in the order asked.
	public static synchronized List<Product> products(List<String> skus) {
		List<Product> found = new ArrayList<Product>();
		for (String sku : skus) {
			Product p = catalogue.get(sku);
			if (p != null) found.add(p);
		}
		return found;
	}

	public static synchronized List<Receipt> owned() {
		return new ArrayList<Receipt>(owned.values());
	}

	// The purchase screen for sku; the activity starts it for a result.
	public static Intent purchaseScreen(String sku, String payload) {
		return new Intent(SCREEN).putExtra(EXTRA_SKU, sku).putExtra(EXTRA_PAYLOAD, payload);
	}

	// Consuming ends the ownership.
	public static synchronized int consume(String token) {
		for (Receipt r : owned.values()) {
			if (r.token.equals(token)) {
				owned.remove(r.sku);
				return OK;
			}
		}
		return NOT_OWNED;
	}

	// Calls for tests and LaunchGame.

	public static synchronized void reset() {
		catalogue.clear();
		owned.clear();
		paid.clear();
	}

	public static synchronized void addProduct(String sku, String title, String description, String price) {
		catalogue.put(sku, new Product(sku, title, description, price));
	}

	// Pays for one purchase of sku.
	public static synchronized void markPaid(String sku) {
		paid.add(sku);
	}

	// The screen's answer to the screen intent an activity started: already owned while the sku is
	// owned, a purchase (now owned, with the screen's payload) when paid, else canceled.
	public static synchronized Answer answer(Intent screen) {
		String sku = screen.getStringExtra(EXTRA_SKU);
		Intent data = new Intent();
		if (owned.containsKey(sku)) {
			return new Answer(Activity.RESULT_OK, data.putExtra(EXTRA_RESPONSE, ALREADY_OWNED));
		}
		if (!paid.remove(sku)) {
			return new Answer(Activity.RESULT_CANCELED, data.putExtra(EXTRA_RESPONSE, CANCELED));
		}
		Receipt r = new Receipt(sku, screen.getStringExtra(EXTRA_PAYLOAD), "order-" + (++orders));
		owned.put(sku, r);
		data.putExtra(EXTRA_RESPONSE, OK).putExtra(EXTRA_SKU, r.sku)
				.putExtra(EXTRA_PAYLOAD, r.payload).putExtra(EXTRA_TOKEN, r.token);
		return new Answer(Activity.RESULT_OK, data);
	}
}
