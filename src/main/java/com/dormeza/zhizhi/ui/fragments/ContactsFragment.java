package com.dormeza.zhizhi.ui.fragments;

/**
 * 联系人
 */
public class ContactsFragment extends BaseFrament {
}
