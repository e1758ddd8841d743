// Stand-in for the licence (course activation) manager: nothing is ever activated.
package data.activate;

import java.util.Date;

public class ActivationManager {

	public enum STATUS { OK, INCORRECT, TAKEN }

	public boolean isActivated(int prodId) {
		return false;
	}

	public STATUS getStatus(int prodId) {
		return STATUS.INCORRECT;
	}

	public int[] getProdIdList(boolean all) {
		return new int[0];
	}

	public Date getExpirationDate(int prodId) {
		return null;
	}
}
