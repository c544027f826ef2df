/*
 * The parsed organization record: its id, a hierarchy code, the tenant id, the list of role ids
 * and a nested EmployeeBean with the employee's id and organization name. Unknown properties are
 * skipped at both levels.
 */
package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The organization of the signed-in employee, with the roles that decide the permissions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrganizationResult {
    private long id;
    private String hierarchyCode;
    private long tenantId;
    /**
     * Boxed Longs from a JSON array; null when the field is missing.
     */
    private List<Long> roleIds;
    /**
     * Null when the JSON has no employee object.
     */
    private EmployeeBean employee;

    public long getId() {
        return id;
    }

    public String getHierarchyCode() {
        return hierarchyCode;
    }

    public long getTenantId() {
        return tenantId;
    }

    public List<Long> getRoleIds() {
        return roleIds;
    }

    public EmployeeBean getEmployee() {
        return employee;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EmployeeBean {
        private long id;
        // 所属组织名称，首页标题
        private String assoOrgName;

        public long getId() {
            return id;
        }

        public String getAssoOrgName() {
            return assoOrgName;
        }
    }
}
