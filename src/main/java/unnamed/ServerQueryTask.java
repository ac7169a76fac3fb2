package unnamed;

/**
 * This class is used for doing server-based queries
 * and displaying the results to the user.
 */
public final class ServerQueryTask extends SmsComposer implements BackListener, Runnable {
	/** The starting date of the query frame. */
	private String startDate = "";
	
	/** The ending date of the query frame. */
	private String endDate = "";
	
	/** The currency sent with the query. */
	private String currency = "";

	/**
	 * Constructor that stores the query parameters and shows the
	 * waiting text until the query has run.
	 * @param mMain The midlet.
	 * @param bl The interface used for the back command.
	 * @param ref The account.
	 * @param title The title of this form.
	 * @param startDate The starting date of the query frame.
	 * @param endDate The ending date of the query frame.
	 * @param currency The currency sent with the query.
	 */
	public ServerQueryTask(S88 mMain, BackListener bl, Account ref, 
		String title, String startDate, String endDate, String currency) {
		// Call the superconstructor.
		super(mMain, bl, ref, title);
		
		// Set the starting date.
		this.startDate = startDate;
		
		// Set the ending date.
		this.endDate = endDate;
		
		// Set the currency.
		this.currency = currency;
		 
		// A failure while setting the waiting text is only printed; the form is still built.
		try {
			// Set the lines.
			setLines(Strings.waitText[S88.languageIndex]);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the task of performing the query against the server.
	 * This method should not be called directly, but instead by
	 * the thread that is being controlled.
	 */
	public final void run() {
		// Every path ends with result set, so setLines always receives text.
		String result;

		try {
			// Prepare the parameters.
			String param = "sd=" + TextUtil.urlEncode(startDate) +
				"&ed=" + TextUtil.urlEncode(endDate) +
				"&crc=" + TextUtil.urlEncode(currency);

			// Prepare the URL.
			String url = "https://" + app.getServerHost() + Config.queryPath;

			// Send the message, get our result.
			result = HttpUtil.sendRequest(url, null, param);

			// An empty or missing reply is replaced by localized text.
			if ((result == null) || result.equals(""))
				result = Strings.noResponseError[S88.languageIndex];
			else {
				// A reply is a semicolon-separated list. For "1;Done" the text "Done" is shown;
				// for "0;k1" the text for key k1 is looked up.
				StringList tokens = new StringList(result.trim(), ';');

				// A reply with no "0" or "1" first field is shown unchanged, with all its
				// separators.
				String token = (String) tokens.elementAt(0);

				// "1" carries the text itself, "0" carries a text key.
				if (("0".equals(token)) || ("1".equals(token))) {
					if (token.equals("1"))
						result = (String) tokens.elementAt(1);
					else
						result = TextUtil.lookupText((String) tokens.elementAt(1), S88.languageIndex);
				}
			}
		}
		catch (Exception e) {
			// Any failure, including a "0" or "1" reply with no second field, shows the general
			// error text.
			e.printStackTrace();

			// If we get an exception, show the default error message.
			result = Strings.errorText[S88.languageIndex];
		}

		// Set the lines, and we're done.
		setLines(result);
	}

	/**
	 * Deallocates all data used by this object.
	 */
	protected final void release() {
		// Call the release method in SmsComposer.
		super.release();

		// Set all members to null so that it can be recycled by GC.
		startDate = null;
		// After release these fields are null, so run must not be started again.
		endDate = null;
		currency = null;
	}
}
