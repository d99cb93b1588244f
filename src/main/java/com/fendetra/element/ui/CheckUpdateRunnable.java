/*
 * Fetches updateUrl, parses any non-empty answer, and sends message 3 to the owner's handler when
 * an "update" entry exists.
 */
package com.fendetra.element.ui;

class CheckUpdateRunnable implements Runnable {
    final UpdateManager owner;

    CheckUpdateRunnable(UpdateManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String body = HttpUtil.get(owner.updateUrl);
        // 服务器没有新版本时返回空内容
        if(!body.equals("")) {
            owner.parseUpdateInfo(body);
        }
        // The map is checked even after an empty reply, so an entry kept from an earlier parse
        // also sends the message.
        if(owner.updates.get("update") != null) {
            owner.handler.sendEmptyMessage(3);
        }
    }
}
