/*
 * Holds one soil reading, temperature, humidity, conductivity, salt, N, P, K and pH, as public
 * fields that callers set directly. It offers two renderings: toStr gives a labelled line with
 * units for display, and toString gives a field dump for debugging.
 */
package com.jalvelio.webproject.model;

/**
 * 土壤七合一参数
 */
public class SoilTestResult {
    /**
     * 温度
     */
    public float temperature;
    /**
     * 湿度
     */
    public float humidity;
    /**
     * 电导率
     */
    public int ec;
    /**
     * 盐分
     */
    public int salt;
    /**
     * 氮
     */
    public int n;
    /**
     * 磷
     */
    public int p;
    /**
     * 钾
     */
    public int k;
    /**
     * PH值
     */
    public float ph;

    /**
     * Builds one comma-separated line with the units written in as text. Floats use
     * StringBuilder's float formatting, so a temperature of 25.5f shows as 温度：25.5℃. ec and salt
     * both carry the us/cm unit. No unit is appended after the pH value.
     */
    public String toStr(){
        StringBuilder sb = new StringBuilder();
        sb.append("温度：").append(temperature).append("℃")
                .append(",湿度：").append(humidity).append("(m3/m3)")
                .append(",导电率：").append(ec).append("us/cm")
                .append(",盐分：").append(salt).append("us/cm")
                .append(",氮：").append(n).append("mg/kg")
                .append(",磷：").append(p).append("mg/kg")
                .append(",钾：").append(k).append("mg/kg")
                .append(",PH值：").append(ph);
        return sb.toString();
    }

    @Override
    public String toString() {
        return "SoilTestResult{" +
                "temperature=" + temperature +
                ", humidity=" + humidity +
                ", ec=" + ec +
                ", salt=" + salt +
                ", n=" + n +
                ", p=" + p +
                ", k=" + k +
                ", ph=" + ph +
                '}';
    }
}
