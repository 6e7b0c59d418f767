-- Stand-in tables of the other applications the code reads: the consolidation application
-- (bcm_*) and the general ledger and base data (bd_*, bos_*). Only the columns the code uses.
create table t_bcm_model (
    fid bigint primary key,
    fnumber varchar(100),
    fname varchar(200)
);

-- fmemberform names the member entity of the dimension
create table t_bcm_dimension (
    fid bigint primary key,
    fmodel bigint references t_bcm_model (fid),
    fnumber varchar(100),
    fname varchar(200),
    fshortnumber varchar(50),
    fmemberform varchar(100)
);

-- the organization views (consolidation schemes)
create table t_bcm_cslscheme (
    fid bigint primary key,
    fmodel bigint references t_bcm_model (fid),
    fnumber varchar(100),
    fname varchar(200)
);

-- member entities; fparent is the parent member's id
create table t_bcm_entitymembertree (
    fid bigint primary key,
    fmodel bigint,
    fdimension bigint,
    fnumber varchar(100),
    fname varchar(200),
    fparent bigint,
    fcslscheme bigint
);

create table t_bcm_accountmembertree (
    fid bigint primary key,
    fmodel bigint,
    fdimension bigint,
    fnumber varchar(100),
    fname varchar(200),
    fparent bigint
);

create table t_bcm_userdefinedmembertree (
    fid bigint primary key,
    fmodel bigint,
    fdimension bigint,
    fnumber varchar(100),
    fname varchar(200),
    fparent bigint
);

create table t_bcm_currencymembertree (
    fid bigint primary key,
    fmodel bigint,
    fdimension bigint,
    fnumber varchar(100),
    fname varchar(200),
    fparent bigint
);

create table t_bcm_changetypemembertree (
    fid bigint primary key,
    fmodel bigint,
    fdimension bigint,
    fnumber varchar(100),
    fname varchar(200),
    fparent bigint
);

create table t_bcm_audittrialmembertree (
    fid bigint primary key,
    fmodel bigint,
    fdimension bigint,
    fnumber varchar(100),
    fname varchar(200),
    fparent bigint
);

create table t_bos_org (
    fid bigint primary key,
    fnumber varchar(100),
    fname varchar(200)
);

-- an organization in an organization view
create table t_bos_org_structure (
    fid bigint primary key,
    fview bigint,
    forg bigint references t_bos_org (fid)
);

create table t_bd_accountview (
    fid bigint primary key,
    fnumber varchar(100),
    fname varchar(200),
    faccounttable bigint,
    fcreateorg bigint references t_bos_org (fid)
);

create table t_bd_period (
    fid bigint primary key,
    fnumber varchar(100),
    fname varchar(200),
    fperiodtype bigint
);

-- assistant dimension types: fvaluetype 2 takes its values from bos_assistantdata_detail of
-- group fassistanttype, 1 from the entity fvaluesource names
create table t_bd_asstacttype (
    fid bigint primary key,
    fvaluetype varchar(1),
    fassistanttype bigint,
    fvaluesource varchar(100)
);

create table t_bos_assistantdata_detail (
    fid bigint primary key,
    fgroup bigint,
    fnumber varchar(100),
    fname varchar(200)
);
