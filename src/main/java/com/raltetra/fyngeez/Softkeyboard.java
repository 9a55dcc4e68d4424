package com.raltetra.fyngeez;

/*****
 * Keyboard service; all behaviour comes from EthiopicIME.
 */
public class Softkeyboard extends EthiopicIME {

}
