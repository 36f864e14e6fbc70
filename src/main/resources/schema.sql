create table if not exists locale (id varchar(50) primary key, value varchar(255));
