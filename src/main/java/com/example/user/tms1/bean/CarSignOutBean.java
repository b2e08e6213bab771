/*
 * Models a clock-out reply. It has BaseBean's flag and error text, plus an entity that says
 * whether fines are waiting for confirmation and lists them. Each fine has an id, a reason and an
 * amount.
 */
package com.example.user.tms1.bean;

import java.util.List;

/**
 * 签退返回值（visualBoardZC/clockOut），由 Gson 解析。isPunishConfirm 大于 0 时 list 为待处理的罚款。
 */
public class CarSignOutBean extends BaseBean {

    private EntityBean entity;

    public EntityBean getEntity() {
        return entity;
    }

    public void setEntity(EntityBean entity) {
        this.entity = entity;
    }

    public static class EntityBean {

        private int isPunishConfirm;
        /**
         * This stays null when the reply has no list, so check it before iterating, even when
         * isPunishConfirm is above 0.
         */
        private List<ListBean> list;

        public int getIsPunishConfirm() {
            return isPunishConfirm;
        }

        public void setIsPunishConfirm(int isPunishConfirm) {
            this.isPunishConfirm = isPunishConfirm;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {

            /**
             * Identifies one fine within the reply's list.
             */
            private int punishId;
            private String content;//罚款原因
            /**
             * The amount is kept as the text the server sends, so parse it before doing any
             * arithmetic or comparison.
             */
            private String money;//罚款金额

            public int getPunishId() {
                return punishId;
            }

            public void setPunishId(int punishId) {
                this.punishId = punishId;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getMoney() {
                return money;
            }

            public void setMoney(String money) {
                this.money = money;
            }
        }
    }
}
