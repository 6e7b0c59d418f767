-- Forecast parameters, prediction records and results, rules, analysis-canvas sandboxes,
-- and member mappings.
create table t_eb_predict_param (
    fid bigint primary key,
    fmodel bigint,
    fdatatype bigint,
    fversion bigint,
    fsamplelen int,
    fusemodel varchar(100),
    freqtype varchar(100),
    fmodifier bigint,
    fmodifydate timestamp
);

-- fcanvas and fsandbox are set when the prediction belongs to an analysis-canvas sandbox
create table t_eb_predict_record (
    fid bigint primary key,
    fstatus varchar(1),
    fcanvas bigint,
    fsandbox bigint
);

create table t_eb_predict_result (
    fid bigint primary key,
    frecordid bigint,
    fdimhash bigint,
    fname varchar(200),
    fentity varchar(100),
    faccount varchar(100),
    fmembers varchar,
    fdimview varchar,
    fdataunit varchar(50),
    fperiodtype bigint,
    fmetric varchar(200),
    fpredindex varchar,
    fpreddata varchar,
    ffitdata varchar,
    fsampleindex varchar,
    fsampledata varchar,
    fconfidencemin varchar,
    fconfidencemax varchar,
    fcorr varchar,
    fstatus varchar(1),
    freason varchar,
    fmodifierid bigint,
    fmodifydate timestamp
);

-- on dimension fdimension (a number), the cell of member ftarget is the cell of member fsource
-- times fcoefficient, the other members the same
create table t_eb_bizrule (
    fid bigint primary key,
    fdataset bigint,
    fdimension varchar(100),
    fsource varchar(100),
    ftarget varchar(100),
    fcoefficient decimal(19, 6)
);

create table t_eb_analysiscanvasbox (
    fid bigint primary key
);

create table t_eb_analysiscanvasboxdata (
    fid bigint primary key,
    fbox bigint,
    fitemid varchar(50),
    fdata varchar
);

-- member mappings of a type between a bcm dimension (and org view) and a budget dimension
-- (and view)
create table t_eb_membermap (
    fid bigint primary key,
    fnumber varchar(100),
    fname varchar(200),
    ftype varchar(20),
    fsrcmodel bigint,
    fsrcdim bigint,
    fsrcview bigint,
    fmodel bigint,
    fdimension bigint,
    fview bigint
);
