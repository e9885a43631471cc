package com.renbera.modules.idcard;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renbera.configuration.ConfigurationManager;
import com.renbera.configuration.HomeInfo;
import com.renbera.general.A3BannerNotificationActivity;
import com.renbera.general.R;

/**
 * The id-card module. Until a card is created it shows the welcome copy and a field for the
 * personal id code; once a code is entered it is kept in the stored HomeInfo, and the screen shows
 * the created copy with the card's code instead.
 */
public class IdCard extends A3BannerNotificationActivity {

	public static final String CONFIG_TITLE = "com.renbera.modules.idcard.title";
	public static final String CONFIG_WELCOME = "com.renbera.modules.idcard.welcome";
	public static final String CONFIG_CREATED = "com.renbera.modules.idcard.created";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.id_card_layout);
		setTitle(getIntent().getStringExtra(CONFIG_TITLE));

		Button create = (Button) findViewById(R.id.id_card_create_button);
		create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText input = (EditText) findViewById(R.id.id_card_code_input);
				String code = input.getText().toString().trim();
				// An empty code creates no card, so the welcome copy stays.
				if (code.length() > 0) {
					HomeInfo homeInfo = ConfigurationManager.getInstance(IdCard.this).getHomeInfo();
					// With no stored HomeInfo yet, a new one is made to hold the code before it is
					// saved.
					if (homeInfo == null) {
						homeInfo = new HomeInfo(null);
					}
					homeInfo.setPrefPersonalIdCode(code);
					homeInfo.saveToPreferences(IdCard.this);
					// showCard reads HomeInfo back from ConfigurationManager rather than using the
					// object set here.
					showCard();
				}
			}
		});
		showCard();
	}

	private void showCard() {
		HomeInfo homeInfo = ConfigurationManager.getInstance(this).getHomeInfo();
		String code = homeInfo == null ? null : homeInfo.getPrefPersonalIdCode();
		// Any non-null code counts as a created card. The button here only ever stores a
		// non-empty, trimmed code.
		boolean created = code != null;

		TextView copy = (TextView) findViewById(R.id.id_card_copy);
		copy.setText(getIntent().getStringExtra(created ? CONFIG_CREATED : CONFIG_WELCOME));
		TextView codeView = (TextView) findViewById(R.id.id_card_code);
		codeView.setText(code);
		codeView.setVisibility(created ? View.VISIBLE : View.GONE);
		// The input and the button are hidden once a card exists, so the code can't be replaced
		// from this screen.
		findViewById(R.id.id_card_code_input).setVisibility(created ? View.GONE : View.VISIBLE);
		findViewById(R.id.id_card_create_button).setVisibility(created ? View.GONE : View.VISIBLE);
	}
}
