-- Example data: a budget model with one dataset, a consolidation model, and a finished
-- prediction whose results the example writes into the cube.
insert into t_eb_model (fid, fnumber, fname, fversion) values (1, 'M1', 'Budget 2025', 0);
insert into t_eb_dimension (fid, fmodel, fnumber, fname, fshortnumber, fpreset) values
 (11, 1, 'Entity', 'Entity', 'E', true), (12, 1, 'BudgetPeriod', 'Period', 'BP', true),
 (13, 1, 'Account', 'Account', 'A', true), (14, 1, 'Metric', 'Metric', 'M', true),
 (15, 1, 'Version', 'Version', 'V', true);
insert into t_eb_member (fid, fdimension, fnumber, fname, fparent, fdatatype) values
 (101, 11, 'E1', 'Head office', null, null),
 (102, 12, 'FY2025', '2025', null, null), (103, 12, 'FY2025.M01', 'Jan 2025', 'FY2025', null),
 (104, 12, 'FY2025.M02', 'Feb 2025', 'FY2025', null), (105, 13, 'Sales', 'Sales', null, null),
 (106, 13, 'Bonus', 'Bonus', null, null), (107, 14, 'Amount', 'Amount', null, '1'),
 (108, 15, 'VNone', 'No version', null, null);
insert into t_eb_dataset (fid, fmodel, fnumber, fname) values (21, 1, 'DS1', 'Sales plan');
insert into t_eb_datasetdim (fid, fdataset, fdimension, fview, fseq) values
 (31, 21, 11, null, 1), (32, 21, 12, null, 2), (33, 21, 13, null, 3), (34, 21, 14, null, 4), (35, 21, 15, null, 5);
-- the bonus is a tenth of the sales
insert into t_eb_bizrule (fid, fdataset, fdimension, fsource, ftarget, fcoefficient) values (41, 21, 'Account', 'Sales', 'Bonus', 0.1);

insert into t_bcm_model (fid, fnumber, fname) values (51, 'BCM1', 'Group consolidation');
insert into t_bcm_dimension (fid, fmodel, fnumber, fname, fshortnumber, fmemberform) values
 (52, 51, 'Entity', 'Org', 'ET', 'bcm_entitymembertree'), (53, 51, 'Account', 'Acct', 'AT', 'bcm_accountmembertree'),
 (54, 51, 'Year', 'Year', 'FY', 'bcm_userdefinedmembertree'), (55, 51, 'Period', 'Period', 'PE', 'bcm_userdefinedmembertree'),
 (56, 51, 'Currency', 'Currency', 'CU', 'bcm_currencymembertree');
insert into t_bcm_cslscheme (fid, fmodel, fnumber, fname) values (57, 51, 'DefaultScheme', 'Default');
insert into t_bcm_currencymembertree (fid, fmodel, fdimension, fnumber, fname, fparent) values (58, 51, 56, 'CNY', 'Yuan', null);

-- predicted sales of E1 for January and February 2025, in thousands (mid-month times)
insert into t_eb_predict_record (fid, fstatus) values (61, '3');
insert into t_eb_predict_result (fid, frecordid, fdimhash, fname, fentity, faccount, fmembers, fdimview, fdataunit,
 fperiodtype, fmetric, fpredindex, fpreddata, fstatus, freason) values
 (62, 61, 1, 'E1 Sales', 'E1', 'Sales', 'E1,Sales,Amount', '{}', '1000', 0, '0.1,0.2,0.3,0.9',
  '1736942400000,1739620800000', '12.5,14', '3', '');
