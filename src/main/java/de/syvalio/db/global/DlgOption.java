package de.syvalio.db.global;

/**
 * Defines the possible user choices for Dialogs.
 *
 */
public enum DlgOption {

	/** User clicked "OK" in the dialog. */
	OK,
	/** User clicked "Cancel" in the dialog. */
	CANCEL;

}
