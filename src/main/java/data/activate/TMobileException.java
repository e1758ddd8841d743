/*
 * Checked exception carrying a numeric error code. Constructors that take only a code build the
 * message by looking the code up in a fixed table of Polish texts. The other constructors take
 * their message from the caller. Constructors without a code leave it at 0, which is also the
 * table's no-error entry, so a code of 0 does not show whether one was given.
 */
package data.activate;

public class TMobileException extends Exception {

	
	/**
	 * Stays 0 for the four constructors that take no code; only the three constructors with an int
	 * parameter set it.
	 */
	private int errorCode;
	
	public int getErrorCode() {
		return errorCode;
	}
	
	protected TMobileException() {
	}
	protected TMobileException(String detailMessage) {
		super(detailMessage);
	}
	/**
	 * The message comes from the table. For example, new TMobileException(-520) gets the same text
	 * as -519, and a code with no entry gets the default text.
	 */
	public TMobileException(int errorCode) {
		super(getErrorMessage(errorCode));
		this.errorCode = errorCode;
	}
	/**
	 * Keeps the caller's message even when the code has a table entry, because the table is not
	 * consulted here.
	 */
	public TMobileException(String detailMessage, int errorCode) {
		super(detailMessage);
		this.errorCode = errorCode;
	}
	protected TMobileException(Throwable throwable) {
		super(throwable);
	}
	protected TMobileException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	public TMobileException(String detailMessage, int errorCode, Throwable throwable) {
		super(detailMessage, throwable);
		this.errorCode = errorCode;
	}

	/**
	 * Kody bledow T-Mobile umozliwiajace dekodowanie zwracane przez serwer.
	 */
	private static String getErrorMessage(int code) {
		String text;
		// Some codes share one message (-519 with -520, -3 with -4). Any code that is not listed
		// falls to the default branch, so every int yields a non-null text.
		switch (code) {
		case 0:
			text = "Brak błędu.";
			break;
		case -519:
		case -520:
			text = "Nie upłynął jeszcze okres karencji.";
			break;
		case 88:
			text = "Niewystarczające środki na koncie użytkownika.";
			break;
		case -4:
		case -3:
			text = "Użytkownik nie ma praw do zakupu treści dla dorosłych.";
			break;
		case -5:
			text = "Użytkownik nie ma praw do użycia treści dla dorosłych.";
			break;
		case 1003:
			text = "Podana cena nie odpowiada konfiguracji billingu.";
			break;
		case -110:
			text = "Użytkownik nie posiada aktywnej płatności pozwalającego na dostęp do podanej usługi z punktem płatności.";
			break;

		case 1002:
			text = "Brak wykupionej subskrypcji.";
			break;
		case -101:
			text = "Usługa nie jest aktywna.";
			break;
		case -111:
			text = "Usługa lub punkt płatnosci nie został znaleziony.";
			break;

		case -508:
			text = "Próba zakupu podanej subskrypcji została zablokowana z powodu posiadania subskrypcji komercyjnej.";
			break;
		case -509:
			text = "Nie znaleziono pewnego obiektu w bazie danych.";
			break;
		case -510:
			text = "Płatnośc nie jest aktywna.";
			break;
		case -501:
			text = "Podano nieprawidłowy numer telefonu.";
			break;

		case 1010:
			text = "Brak aktywnego pakietu dla tego numeru.";
			break;

		case 1011:
			text = "Brak aktywnej usługi dla tego numeru.";
			break;

		case 1001:
			text = "Nie znaleziono użytkownika o podanym numerze.";
			break;
		case -503:
			text = "Nie ma użytkownika o podanym numerze w sieci T-Mobile.";
			break;
			
		
			
		case -400:
			text = "Błąd systemowy.";
			break;
		case -514:
			text = "Brak komunikacji z IP Billing.";
			break;

		case -502:
			text = "Błąd wysyłki/odbioru komunikatów SMS/Email";
			break;
		case -505:
			text = "Brak środków na koncie.";
			break;
		case -506:
			text = "Brak niezbędnej konfiguracji.";
			break;

		case -522:
			text = "Przekroczono limit ??da? w czasie.";
			break;

		case -601:
			text = "Nieudane przetwarzanie wstawione do retention.log.";
			break;
		case -42:
			text = "Token zakupu stracił ważność lub jest niepoprawny.";
			break;
		case -113:
			text = "Nie znaleziono oczekujacej transakcji.";
			break;
		case -112:
			text = "Nie znaleziono definicji płatnosci.";
			break;
		case -114:
			text = "Użytkownik nie udzielił zgody na transakcję.";
			break;
		case -513:
			text = "Brak komunikacji z partnerem.";
			break;
		case -500:
			text = "Nie udało się rozpoznać kanału.";
			break;
		case -504:
			text = "Niepoprawne polecenie systemowe.";
			break;
		case -507:
			text = "Próba zakupu podanej subskrypcji została zablokowana z powodu kupna subskrypcji try w okresie karencji po poprzednim takim zakupie.";
			break;
		case -511:
			text =  "Użytkownik jest zablokowany.";
			break;
		case -516:
			text =  "Payment definition nie aktywny.";
			break;
		case -517:
			text =  "Sieć użytkownika należy do zabronionych dla danej usługi.";
			break;
		case -518:
			text =  "Zły kanał zakupu.";
			break;
		case -521:
			text =  "Próba wykupienia dostępu próbnego przy wykupionym dostępie komercyjnym.";
			break;

		default:
			text = "Inny błądd";
		}
		return text;
	}

	
	
}
