/*
 * Models the reply fetched before clocking in. It has BaseBean's flag and error text, plus the
 * server's time value and the centre and radius of the storage area's fence.
 */
package com.example.user.tms1.bean;

/**
 * 签到前取服务器时间和库区围栏（visualBoardZC/clock 的返回值）
 */
public class TimeBean extends BaseBean {

    /**
     * This stays null when the reply has no entity, so check it before reading the time or the
     * fence.
     */
    private EntityBean entity;

    public EntityBean getEntity() {
        return entity;
    }

    public void setEntity(EntityBean entity) {
        this.entity = entity;
    }

    /**
     * latitude / longitude 是 String、radius 是 float：CarSignActivity 用 getStringExtra 和
     * getFloatExtra 读取，类型不同就读不到。
     */
    public static class EntityBean {

        /**
         * This is a long, so millisecond-sized values fit. An int would overflow past about 2.1
         * billion.
         */
        private long currentTimeMillis;
        /**
         * The coordinates are text, not numbers, so parse them before computing any distance from
         * the fence centre.
         */
        private String latitude;
        private String longitude;
        private float radius;

        public long getCurrentTimeMillis() {
            return currentTimeMillis;
        }

        public void setCurrentTimeMillis(long currentTimeMillis) {
            this.currentTimeMillis = currentTimeMillis;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public float getRadius() {
            return radius;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }
    }
}
