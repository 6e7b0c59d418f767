-- Budget model 1000: dataset 1100 uses view 1101 for Entity.
insert into t_eb_model (fid, fnumber, fname, fversion) values (1000, 'M1', 'Budget', 0);
insert into t_eb_dimension (fid, fmodel, fnumber, fname, fshortnumber, fpreset) values
 (1001, 1000, 'Entity', 'Entity', 'E', true), (1002, 1000, 'BudgetPeriod', 'Period', 'BP', true),
 (1003, 1000, 'Account', 'Account', 'A', true), (1004, 1000, 'Metric', 'Metric', 'M', true),
 (1005, 1000, 'Version', 'Version', 'V', true), (1006, 1000, 'Project', 'Project', 'P', true);
insert into t_eb_member (fid, fdimension, fnumber, fname, fparent, fdatatype) values
 (1011, 1001, 'E', 'Group', null, null), (1012, 1001, 'E1', 'Co 1', 'E', null), (1013, 1001, 'E2', 'Co 2', 'E', null),
 (1021, 1002, 'FY2025', '2025', null, null), (1022, 1002, 'FY2025.M01', 'Jan 2025', 'FY2025', null),
 (1023, 1002, 'FY2025.M02', 'Feb 2025', 'FY2025', null), (1024, 1002, 'FY2025.M03', 'Mar 2025', 'FY2025', null),
 (1031, 1003, 'A1', 'Sales', null, null), (1032, 1003, 'A2', 'Cost', null, null),
 (1041, 1004, 'Amount', 'Amount', null, '1'), (1042, 1004, 'Remark', 'Remark', null, '4'),
 (1051, 1005, 'VNone', 'No version', null, null), (1061, 1006, 'PNone', 'No project', null, null);
insert into t_eb_dimensionview (fid, fdimension, fnumber, fname) values (1101, 1001, 'EV', 'Entity view');
insert into t_eb_viewmember (fid, fview, fnumber, fname, fparent) values
 (1111, 1101, 'E', 'Group', null), (1112, 1101, 'E1', 'Co 1', 'E');
insert into t_eb_dataset (fid, fmodel, fnumber, fname) values (1100, 1000, 'DS1', 'Dataset');
insert into t_eb_datasetdim (fid, fdataset, fdimension, fview, fseq) values
 (1121, 1100, 1001, 1101, 1), (1122, 1100, 1002, null, 2), (1123, 1100, 1003, null, 3),
 (1124, 1100, 1004, null, 4), (1125, 1100, 1005, null, 5), (1126, 1100, 1006, null, 6);
insert into t_eb_bizrule (fid, fdataset, fdimension, fsource, ftarget, fcoefficient) values
 (1131, 1100, 'BudgetPeriod', 'FY2025.M01', 'FY2025.M02', 2);

-- Consolidation model 2000.
insert into t_bcm_model (fid, fnumber, fname) values (2000, 'BCM1', 'Consolidation'), (2900, 'BCM2', 'Other');
insert into t_bcm_dimension (fid, fmodel, fnumber, fname, fshortnumber, fmemberform) values
 (2001, 2000, 'Entity', 'Org', 'ET', 'bcm_entitymembertree'),
 (2002, 2000, 'Account', 'Acct', 'AT', 'bcm_accountmembertree'),
 (2003, 2000, 'Year', 'Year', 'FY', 'bcm_userdefinedmembertree'),
 (2004, 2000, 'Period', 'Period', 'PE', 'bcm_userdefinedmembertree'),
 (2005, 2000, 'Currency', 'Currency', 'CU', 'bcm_currencymembertree'),
 (2006, 2000, 'AuditTrail', 'Audit', 'AU', 'bcm_audittrialmembertree'),
 (2007, 2000, 'Custom1', 'Custom 1', 'C1', 'bcm_userdefinedmembertree'),
 (2008, 2000, 'Scenario', 'Scenario', 'S', 'bcm_userdefinedmembertree');
insert into t_bcm_cslscheme (fid, fmodel, fnumber, fname) values
 (2101, 2000, 'DefaultScheme', 'Default'), (2102, 2000, 'Other', 'Other');
insert into t_bcm_entitymembertree (fid, fmodel, fdimension, fnumber, fname, fparent, fcslscheme) values
 (2201, 2000, 2001, 'Group', 'Group', null, 2101), (2202, 2000, 2001, 'C100', 'Co 100', 2201, 2101),
 (2203, 2000, 2001, 'C200', 'Co 200', null, 2102);
insert into t_bcm_accountmembertree (fid, fmodel, fdimension, fnumber, fname, fparent) values
 (2301, 2000, 2002, '1001', 'Cash', null);
insert into t_bcm_currencymembertree (fid, fmodel, fdimension, fnumber, fname, fparent) values
 (2401, 2000, 2005, 'CNY', 'Yuan', null);
insert into t_bcm_audittrialmembertree (fid, fmodel, fdimension, fnumber, fname, fparent) values
 (2501, 2000, 2006, 'RptDS', 'Report', null);
insert into t_bcm_userdefinedmembertree (fid, fmodel, fdimension, fnumber, fname, fparent) values
 (2601, 2000, 2007, 'C1None', 'None', null), (2602, 2000, 2008, 'Actual', 'Actual', null);
insert into t_eb_membermap (fid, fnumber, fname, ftype, fsrcmodel, fsrcdim, fsrcview, fmodel, fdimension, fview) values
 (2701, 'MAP1', 'Custom to metric', 'INPUT', 2000, 2007, null, 1000, 1004, null),
 (2702, 'MAP2', 'Entity to entity', 'INPUT', 2000, 2001, 2101, 1000, 1001, 1101);

-- General ledger and base data.
insert into t_bos_org (fid, fnumber, fname) values (3001, 'O1', 'Org 1'), (3002, 'O2', 'Org 2');
insert into t_bos_org_structure (fid, fview, forg) values (3101, 3201, 3001);
insert into t_bd_accountview (fid, fnumber, fname, faccounttable, fcreateorg) values
 (3301, '1001', 'Cash', 3401, 3001), (3302, '1001', 'Cash O2', 3401, 3002);
insert into t_bd_period (fid, fnumber, fname, fperiodtype) values (3501, '2025-01', 'Jan', 3601);
insert into t_bd_asstacttype (fid, fvaluetype, fassistanttype, fvaluesource) values
 (3701, '2', 3801, null), (3702, '1', null, 'bos_org');
insert into t_bos_assistantdata_detail (fid, fgroup, fnumber, fname) values (3901, 3801, 'D1', 'Customer 1');
