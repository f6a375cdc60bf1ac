/*
 * Serializable wrapper around a public list of InstallProperties records, with serialVersionUID
 * fixed at 55.
 */
package com.welvavex.fsm.installer.common;

import java.io.Serializable;
import java.util.ArrayList;

public class InstallPropertiesList  implements Serializable{
    static final long serialVersionUID = 55L;

    public ArrayList<InstallProperties> installHistory;
}
