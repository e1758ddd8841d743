// Stand-in for the licence (course activation) manager: only products the Google Play account owns
// are active (the billing stand-in owns none unless a test says so); nothing else is ever activated.
package data.activate;

import data.billing.util.IabHelper;

import java.util.Date;

public class ActivationManager {

	public enum STATUS { OK, INCORRECT, TAKEN }

	public boolean isActivated(int prodId) {
		for (int id : IabHelper.owned())
			if (id == prodId)
				return true;
		return false;
	}

	public STATUS getStatus(int prodId) {
		return STATUS.INCORRECT;
	}

	public int[] getProdIdList(boolean all) {
		return IabHelper.owned();
	}

	public Date getExpirationDate(int prodId) {
		return null;
	}
}
