/*
 * Reuses the library's conversation list fragment with nothing added.
 */
package com.dormeza.zhizhi.ui.fragment2;

import io.rong.imkit.fragment.ConversationListFragment;

public class MyConversationListFragment extends ConversationListFragment {

}
