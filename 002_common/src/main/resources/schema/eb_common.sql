-- The model tables the model cache is built from.
create table t_eb_model (
    fid bigint primary key,
    fnumber varchar(100),
    fname varchar(200),
    fversion bigint default 0
);

create table t_eb_dimension (
    fid bigint primary key,
    fmodel bigint references t_eb_model (fid),
    fnumber varchar(100),
    fname varchar(200),
    fshortnumber varchar(50),
    fpreset boolean default false
);

-- fparent is the parent's number; fdatatype is a metric's data type
create table t_eb_member (
    fid bigint primary key,
    fdimension bigint references t_eb_dimension (fid),
    fnumber varchar(100),
    fname varchar(200),
    fparent varchar(100),
    fdatatype varchar(10)
);

create table t_eb_dimensionview (
    fid bigint primary key,
    fdimension bigint references t_eb_dimension (fid),
    fnumber varchar(100),
    fname varchar(200)
);

create table t_eb_viewmember (
    fid bigint primary key,
    fview bigint references t_eb_dimensionview (fid),
    fnumber varchar(100),
    fname varchar(200),
    fparent varchar(100)
);

create table t_eb_dataset (
    fid bigint primary key,
    fmodel bigint references t_eb_model (fid),
    fnumber varchar(100),
    fname varchar(200)
);

-- a dataset's dimensions in the order of fseq, each with the view it uses (null: the base tree)
create table t_eb_datasetdim (
    fid bigint primary key,
    fdataset bigint references t_eb_dataset (fid),
    fdimension bigint references t_eb_dimension (fid),
    fview bigint,
    fseq int
);
