package com.pelnovel.traveller.ui.activity;

/**
 * The pay ways of GuideOrderStepPayActivity, of which one at a time is chosen. The screen offers
 * Alipay alone, so it declares the group and uses none of it.
 */
public class MutexGroup {
}
