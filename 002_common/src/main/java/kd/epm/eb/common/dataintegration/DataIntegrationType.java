/*
 * Direction of data integration, with INPUT as its only value.
 */
package kd.epm.eb.common.dataintegration;

/**
 * 数据集成方向：INPUT 为从源系统集成到预算
 */
public enum DataIntegrationType {
    INPUT
}
