package com.hikvision.automobile.model;

/**
 * Reply to the SD-card info request (msg_id 100). Sizes are in MB; -1/-1 means no card and -2/-2
 * a card too small.
 */
public class GetSDInfoJson {
    int total_space;
    int free_space;
    String residual_life;
    String health_status;

    public GetSDInfoJson() {
    }

    public int getTotal_space() {
        return total_space;
    }

    public void setTotal_space(int total_space) {
        this.total_space = total_space;
    }

    public int getFree_space() {
        return free_space;
    }

    public void setFree_space(int free_space) {
        this.free_space = free_space;
    }

    public String getResidual_life() {
        return residual_life;
    }

    public void setResidual_life(String residual_life) {
        this.residual_life = residual_life;
    }

    public String getHealth_status() {
        return health_status;
    }

    public void setHealth_status(String health_status) {
        this.health_status = health_status;
    }
}
