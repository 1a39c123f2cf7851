package com.dortabex.center.ui.weapon;

/**
 * Carries only the tolerance inherited from MatchBase.
 */
public class FpsScanArea extends MatchBase {

}
