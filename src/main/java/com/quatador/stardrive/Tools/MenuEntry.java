/*
 * Five constants, one per menu entry, in declaration order.
 */
package com.quatador.stardrive.Tools;

public enum MenuEntry {
	ACCEUIL, TRAJETS,CHALLENGE,ACTIVITE,PARAMETRES
}
