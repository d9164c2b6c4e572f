package com.obvavo.activity;

/**
 * Named only as the type of BrasaoAnimationListener's first constructor parameter, which that
 * class keeps and never reads; nothing creates one. The store's tabs and first page are revealed
 * by the listener inline in AAStoreActivity.animarPages.
 */
class AnimacaoPagesListener {
}
